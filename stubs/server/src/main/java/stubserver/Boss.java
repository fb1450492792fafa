/* The boss of the special maps 51-56 on the stand-in game server: a class-15 fighter in the bot's seat. */
package stubserver;

import java.io.IOException;

/**
 * On a special map the bot's seat holds the map's boss (its name picks the client's renderer), with
 * HP POOL. Each boss turn does one of: breath (114), an effect (111/20 ops 1-3), a minion in slot 8
 * and the zoom (111/23, 111/25); on Cấm Khu the quest brick (the map's last block, id 13) glides
 * (111/33); then it fires its bullet (37, 41, 40, 35 in turn) as the bot aims. The boss's exact HP
 * (127) follows each change of it.
 */
final class Boss {
	static final int POOL = 3000;
	static final String[] NAMES = { "T-Rex Chiến Thần", "Bạo Chúa Âm Minh", "T-Rex Cao Thủ", "T-Rex Thách Đấu",
			"Hỗn Độn", "Linh Miêu Tinh Không" };
	static final int[] KINDS = { 37, 41, 40, 35 };

	final Battle b;
	final int slot, kind;
	int turns;

	Boss(Battle b, int slot, int kind) {
		this.b = b;
		this.slot = slot;
		this.kind = kind;
	}

	/** 51..56 for a special map's file, else 0. */
	static int special(int map) throws IOException {
		int k = Integer.parseInt(Battle.mapFile(map).split("_")[0]);
		return k >= 51 && k <= 56 ? k : 0;
	}

	/** The boss of a new battle on a special map, named after it: in the bot's seat, else in a free seat of the other team than the first player's; else null. */
	static Boss of(Battle b) throws IOException {
		int k = special(b.map), at = -1, p = 0;
		while (p < b.n && !(b.seats[p] instanceof Session))
			p++;
		for (int i = b.n - 1; k != 0 && i >= 0; i--)
			if (b.seats[i] instanceof String || b.seats[i] == null && i % 2 != p % 2 && (at < 0 || !(b.seats[at] instanceof String)))
				at = i;
		if (at < 0)
			return null;
		b.seats[at] = NAMES[k - 51];
		return new Boss(b, at, k);
	}

	static boolean is(Battle b, int i) {
		return b.boss != null && b.boss.slot == i;
	}

	static int max(Battle b, int i) {
		return is(b, i) ? POOL : Battle.HP;
	}

	/** 127 exact HP after the boss's HP changed. */
	static void hp(Battle b, int i) throws IOException {
		if (!is(b, i))
			return;
		Session.Payload d = new Session.Payload();
		d.writeByte(i);
		d.writeInt(b.hp[i]);
		d.writeInt(POOL);
		b.all(127, d);
	}

	/** The boss's turn before its shot; the kind of that shot. */
	int turn() throws IOException {
		int t = turns++, tx = b.x[1 - slot % 2];
		Session.Payload d = new Session.Payload();
		if (t % 3 == 0) {
			d.writeByte(slot);
			d.writeByte(tx > b.x[slot] ? 1 : 0);
			d.writeShort(30);
			d.writeShort(Math.abs(tx - b.x[slot]));
			b.all(114, d);
		} else if (t % 3 == 1) {
			d.writeByte(20);
			d.writeByte(t / 3 % 3 + 1);
			d.writeByte(slot);
			if (t / 3 % 3 == 0) {
				d.writeByte(2);
				for (int k = 0; k < 2; k++) {
					d.writeByte(0);
					d.writeShort(tx + k * 40 - 20);
					d.writeShort(b.y[1 - slot % 2]);
				}
			} else if (t / 3 % 3 == 1)
				d.writeShort(120);
			b.all(111, d);
		} else {
			d.writeByte(23);
			d.writeByte(8);
			d.writeUTF("Minion");
			d.writeInt(100);
			d.writeByte(1);
			d.writeShort(b.x[slot] - 60);
			d.writeShort(b.y[slot]);
			b.all(111, d);
			d = new Session.Payload();
			d.writeByte(25);
			d.writeShort(t / 3 % 2 == 0 ? 130 : 100);
			b.all(111, d);
		}
		if (kind == 56) {
			d = new Session.Payload();
			d.writeByte(33);
			d.writeByte(0);
			d.writeByte(1);
			d.writeByte(13);
			d.writeShort(t % 2 == 0 ? 600 : 340);
			d.writeShort(150);
			d.writeByte(0);
			b.all(111, d);
		}
		return KINDS[t % 4];
	}
}
