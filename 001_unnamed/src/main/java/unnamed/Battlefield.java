package unnamed;

/** The combatants of the current battle; the index is the server slot, null is empty. */
public final class Battlefield {

	public static Fighter[] fighters;

	/** The fighter of a player id. */
	public static Fighter getPlayer(int id) {
		return null; // TODO(battle)
	}

	public static void init(byte mode) {
		// TODO(battle)
	}

	public static void refresh() {
		// TODO(battle)
	}
}
