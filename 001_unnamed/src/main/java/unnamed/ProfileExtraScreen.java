package unnamed;

/** Profile submenu row 5. */
public class ProfileExtraScreen extends Overlay {

	public static ProfileExtraScreen instance = new ProfileExtraScreen();
	// TODO(menus)
}
