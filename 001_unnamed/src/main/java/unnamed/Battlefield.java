package unnamed;

/** The combatants of the current battle; the index is the server slot, null is empty. */
public final class Battlefield {

	public static Fighter[] fighters;

	/** The fighter of a player id. */
	public static Fighter getPlayer(int id) {
		for (int i = 0; fighters != null && i < fighters.length; i++)
			if (fighters[i] != null && fighters[i].playerId == id)
				return fighters[i];
		return new Fighter();
	}

	/** The fighter of a battle id (its slot in the start, 70), null if none: mode 7's lookup. */
	public static Fighter fighterAt(int id) {
		for (int i = 0; fighters != null && i < fighters.length; i++)
			if (fighters[i] != null && fighters[i].id == id)
				return fighters[i];
		return null;
	}

	/** The practice battle: the room's players, by seat; team = seat % 2. */
	public static void init(byte mode) {
		java.util.Vector v = Fonts.instance.players;
		fighters = new Fighter[v.size()];
		for (int i = 0; i < fighters.length; i++) {
			Character c = (Character) v.elementAt(i);
			Fighter f = fighters[i] = new Fighter();
			f.index = (byte) i;
			f.name = c.name;
			f.team = i % 2;
			f.charType = c.dir;
			f.itemSet = c.partsA;
			f.x = i % 2 == 0 ? 100 + 35 * i : Level.width - 100 - 35 * i;
			f.hp = f.maxHp = 1000;
			f.inGame = f.active = f.isBot = true;
			f.mode = (byte) (i % 2 == 0 ? 1 : 0);
			f.angle = i % 2 == 0 ? 60 : 120;
		}
		refresh();
	}

	/** Every fighter stands on the ground (after an impact, and each frame). */
	public static void refresh() {
		Fighter.needsRefresh = false;
		for (int i = 0; fighters != null && i < fighters.length; i++)
			if (fighters[i] != null && fighters[i].state != 5)
				fighters[i].fall();
	}
}
