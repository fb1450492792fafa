package unnamed;

/** The item page (profile submenu row 3): created before requestItemPage, filled by its reply. */
public class io extends Overlay {

	public static io instance;
	// TODO(menus)
}
