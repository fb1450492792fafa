package unnamed;

/** Profile submenu row 5: the stat points. */
public class ProfileExtraScreen extends Points {

	public static ProfileExtraScreen instance = new ProfileExtraScreen();
}
