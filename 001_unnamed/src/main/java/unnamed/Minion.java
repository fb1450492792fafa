package unnamed;

/** A fighter that is not a player (mob, boss). */
public class Minion extends Fighter {

	public Minion(int id, byte kind, short x, short y, boolean flag, int team, byte level, int maxHp) {
		this.id = id;
		charType = kind;
		this.x = x;
		this.y = y;
		inGame = flag;
		this.team = team;
		this.maxHp = hp = maxHp;
		name = "";
	}
}
