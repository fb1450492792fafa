package unnamed;

/** Main menu row 2 in label mode 1. */
public class HiddenItemScreen extends Overlay {

	public static HiddenItemScreen instance = new HiddenItemScreen();
	// TODO(menus)
}
