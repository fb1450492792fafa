package unnamed;

/** Battle submenu row 6. */
public class BattleExtraScreen extends Overlay {

	public static BattleExtraScreen instance;
	// TODO(menus)
}
