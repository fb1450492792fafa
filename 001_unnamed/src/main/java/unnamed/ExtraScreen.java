package unnamed;

/** Main menu row 6. */
public class ExtraScreen extends Overlay {

	public static ExtraScreen instance;
	// TODO(menus)
}
