/* The extra classes 10-13 of the stand-in battle: their shot kinds, paths, heals and chains, and the configs sent at the start. */
package stubserver;

import java.io.IOException;

/**
 * Shots by class: 10 dragon 60 (three lanes), 11 Hỗn Độn 61 (bounces up to BOUNCES), 12 Thiên Thần
 * 62 (a chain to the next enemy in CHAIN px), 13 Thơ Ngọc 63 (heals HEAL to allies in HEAL_RANGE, never above max HP),
 * and at five charge points 64 (the same heal, and GEM off enemies in HEAL_RANGE).
 */
final class Extras {
	/** GRAVITY as Battle.path steps it. */
	static final int GRAVITY = 90, BOUNCES = 3, CHAIN = 150, HEAL = 150, HEAL_RANGE = 120, GEM = 100, CREST_HP = 30, HOP = 60;

	/** The shot kind of fighter i's class; 30 for the base classes. */
	static int kind(Battle b, int i) throws IOException {
		int c = b.seats[i] instanceof Session ? ((Session) b.seats[i]).account().getInt("class", 0) : 0;
		return c == 13 && CHARGE.computeIfAbsent(b, k -> new int[b.n])[i] >= 5 ? 64 : c >= 10 && c <= 13 ? 50 + c : 30;
	}

	/** The paths of one shot: three lanes for 60, bounces for 61, else one. */
	static int[][] paths(Battle b, int i, int angle, int power, int kind) {
		if (kind == 60)
			return dragon(b, i, angle, power);
		return new int[][] { kind == 61 ? bounce(b, i, angle, power) : b.path(i, angle, power) };
	}

	/**
	 * Shot 61 as the client's HonDonFx.xem previews it: no wind, GRAVITY, and up to BOUNCES bounces
	 * off the terrain (HonDonFx.reflectShot); [hit, 0, then x, y of each step] as Battle.path.
	 */
	static int[] bounce(Battle b, int i, int angle, int power) {
		int[] v = start(b, i, angle, power);
		java.util.List<Integer> p = new java.util.ArrayList<Integer>(java.util.Arrays.asList(0, 0));
		for (int t = 0, tich = 0, n = 0; t < 16000; t++) {
			p.add(v[0]);
			p.add(v[1]);
			if (v[0] < -200 || v[0] > b.width + 200 || v[1] > b.height + 200)
				break;
			int[] h = b.line(v[0], v[1], v[0] + v[2], v[1] + v[3]);
			if (h != null) {
				p.add(h[0]);
				p.add(h[1]);
				if (!b.solid(h[0], h[1]) || n >= BOUNCES || !reflect(b, h[0], h[1], v, 768)) {
					p.set(0, 1);
					break;
				}
				n++;
				tich = 0;
			} else {
				v[0] += v[2];
				v[1] += v[3];
			}
			tich += GRAVITY;
			if (tich >= 100 || tich <= -100) {
				v[3] += tich / 100;
				tich %= 100;
			}
		}
		return p.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Shot 60 as DragonFx.xem previews it: one flight (wind, GRAVITY, up to 12 bounces, restitution
	 * 737) and three lanes swinging sideways along it (DragonFx.lechO), each ending at a fighter it
	 * crosses or where the flight ends.
	 */
	static int[][] dragon(Battle b, int i, int angle, int power) {
		int[] v = start(b, i, angle, power);
		java.util.List<java.util.List<Integer>> lanes = new java.util.ArrayList<>();
		boolean[] alive = { true, true, true };
		for (int k = 0; k < 3; k++)
			lanes.add(new java.util.ArrayList<Integer>(java.util.Arrays.asList(0, 0, v[0], v[1])));
		for (int t = 0, ax = 0, ay = 0, g = 0, dist = 0, n = 0; t < 16000 && (alive[0] || alive[1] || alive[2]); t++) {
			if (v[0] < -200 || v[0] > b.width + 200 || v[1] > b.height + 200)
				break;
			int len = (int) Math.sqrt(v[2] * v[2] + v[3] * v[3]), nx = v[0] + v[2], ny = v[1] + v[3];
			int[] wall = null;
			for (int k = 0, st = Math.max(Math.abs(v[2]), Math.abs(v[3])); k <= st && wall == null; k++)
				if (b.solid(st == 0 ? v[0] : v[0] + v[2] * k / st, st == 0 ? v[1] : v[1] + v[3] * k / st))
					wall = new int[] { st == 0 ? v[0] : v[0] + v[2] * k / st, st == 0 ? v[1] : v[1] + v[3] * k / st };
			for (int k = 0; k < 3; k++) {
				if (!alive[k])
					continue;
				int[] f = lech(k, v[0], v[1], v[2], v[3], dist), to = lech(k, nx, ny, v[2], v[3], dist + len), h = b.line(f[0], f[1], to[0], to[1]);
				if (h != null && !b.solid(h[0], h[1])) {
					lanes.get(k).addAll(java.util.Arrays.asList(h[0], h[1]));
					lanes.get(k).set(0, 1);
					alive[k] = false;
				} else if (wall == null)
					lanes.get(k).addAll(java.util.Arrays.asList(to[0], to[1]));
			}
			if (wall != null) {
				boolean on = n < 12 && reflect(b, wall[0], wall[1], v, 737);
				for (int k = 0; k < 3; k++)
					if (alive[k]) {
						lanes.get(k).addAll(java.util.Arrays.asList(wall[0], wall[1]));
						if (on)
							lanes.get(k).addAll(java.util.Arrays.asList(v[0], v[1]));
						else
							lanes.get(k).set(0, 1);
					}
				if (!on)
					break;
				n++;
				ax = ay = g = dist = 0;
			} else {
				v[0] = nx;
				v[1] = ny;
				dist += len;
			}
			ax += Math.abs(b.windX);
			ay += Math.abs(b.windY);
			g += GRAVITY;
			if (ax >= 100) {
				v[2] += b.windX > 0 ? ax / 100 : -(ax / 100);
				ax %= 100;
			}
			if (ay >= 100) {
				v[3] += b.windY > 0 ? ay / 100 : -(ay / 100);
				ay %= 100;
			}
			if (g >= 100) {
				v[3] += g / 100;
				g %= 100;
			}
		}
		int[][] r = new int[3][];
		for (int k = 0; k < 3; k++)
			r[k] = lanes.get(k).stream().mapToInt(Integer::intValue).toArray();
		return r;
	}

	/** DragonFx.lech with DragonFx.lechO: the lane's point beside (x, y), dist along the flight. */
	static int[] lech(int lane, int x, int y, int vx, int vy, int dist) {
		int len = (int) Math.sqrt(vx * vx + vy * vy);
		if (len <= 0 || dist <= 0)
			return new int[] { x, y };
		int seg = dist / 104, off = dist - seg * 104, h = hash(seg, 3), pattern = Math.abs((h >>> 3) % 6);
		int dir = new int[] { 0, 1, 2, 0, 2, 1, 1, 0, 2, 1, 2, 0, 2, 0, 1, 2, 1, 0 }[pattern * 3 + lane];
		int amp = dir == 0 ? -(11 + (h >>> 8 & 7)) : dir == 2 ? 11 + (h >>> 11 & 7) : (h >>> 14 & 7) - 3;
		int h2 = hash(seg, lane), peak = 320 + (h2 >>> 4 & 0xff) * 360 / 255, t = off * 1000 / 104;
		int env = Math.max(0, sn(t < peak ? 64 * t / peak : 64 + 64 * (t - peak) / (1000 - peak)));
		int o = env * amp + env * (sn(off * 512 / 104 + (h2 & 0xff)) * 2) / 1024;
		return new int[] { x + -vy * o / (len * 1024), y + vx * o / (len * 1024) };
	}

	/** {x, y, vx, vy} of a shot leaving fighter i, as Battle.path and GameScreen's aim start it. */
	static int[] start(Battle b, int i, int angle, int power) {
		double a = Math.toRadians(Math.max(-90, Math.min(270, angle)));
		int cos = (int) Math.floor(Math.cos(a) * 1024 + 0.5), sin = (int) Math.floor(Math.sin(a) * 1024 + 0.5);
		power = Math.max(0, Math.min(30, power));
		int[] v = { b.x[i] + (20 * cos >> 10), b.y[i] - 12 - (20 * sin >> 10), power * cos >> 10, -(power * sin >> 10) };
		return v;
	}

	/** DragonFx.bam. */
	static int hash(int a, int b) {
		int h = (a * 3 + b) * -1640531527 + 2135587861;
		h ^= h << 13;
		h ^= h >>> 17;
		return h ^ h << 5;
	}

	/** NangCapFx.sn: sine of a/256 turn, x1024. */
	static int sn(int a) {
		return (int) Math.round(Math.sin((a & 255) * Math.PI / 128) * 1024);
	}

	/** HonDonFx.reflectShot (DragonFx.nay with rebound 737): v = {x, y, vx, vy} bounced at (r, z); false when slower than 3 px a step. */
	static boolean reflect(Battle b, int r, int z, int[] v, int rebound) {
		int nx = 0, ny = 0;
		for (int i = -4; i <= 4; i++)
			for (int j = -4; j <= 4; j++)
				if ((i != 0 || j != 0) && b.solid(r + j, z + i)) {
					nx -= j;
					ny -= i;
				}
		if (nx == 0 && ny == 0)
			ny = -1;
		int d2 = nx * nx + ny * ny, d = Math.max(1, (int) Math.sqrt(d2)), dp = v[2] * nx + v[3] * ny, vx, vy;
		if (dp >= 0) {
			vx = round(-v[2] * rebound, 1024);
			vy = round(-v[3] * rebound, 1024);
		} else {
			int px = (int) ((long) dp * nx * 1024 / d2), py = (int) ((long) dp * ny * 1024 / d2);
			vx = round(922 * v[2] - (922 + rebound) * px / 1024, 1024);
			vy = round(922 * v[3] - (922 + rebound) * py / 1024, 1024);
		}
		if (vx * vx + vy * vy < 9)
			return false;
		v[2] = vx;
		v[3] = vy;
		v[0] = r + round(nx * 2, d);
		v[1] = z + round(ny * 2, d);
		int sx = round(nx, d), sy = ny * 10 < -3 * d ? round(ny, d) : -1;
		for (int i = 0; i < 8 && b.solid(v[0], v[1]); i++) {
			v[0] += sx;
			v[1] += sy;
		}
		return true;
	}

	/** DragonFx.tronChia: num / den rounded half up. */
	static int round(int num, int den) {
		int t = num + (den >> 1);
		return t >= 0 ? t / den : -((-t + den - 1) / den);
	}

	/** After the damage of a shot of kind by fighter i landing at (hx, hy): 62 chains, 63 heals. */
	static void impact(Battle b, int i, int kind, int hx, int hy) throws IOException {
		Session.Payload d = new Session.Payload();
		if (kind == 62) {
			int t = -1;
			for (int k = 0; k < b.n; k++)
				if (b.on[k] && b.hp[k] > 0 && b.team[k] != b.team[i] && Math.hypot(b.x[k] - hx, b.y[k] - hy) < CHAIN
						&& (t < 0 || Math.abs(b.x[k] - hx) < Math.abs(b.x[t] - hx)))
					t = k;
			if (t < 0)
				return;
			b.hp[t] = Math.max(0, b.hp[t] - Battle.DAMAGE / 3);
			d.writeByte(69);
			d.writeByte(1);
			d.writeByte(0);
			for (int v : new int[] { b.x[t], b.y[t] - 12, hx, hy })
				d.writeShort(v);
			d.writeByte(t);
			d.writeByte(1);
			d.writeBoolean(false);
			Session.Payload set = new Session.Payload();
			set.writeByte(63);
			set.writeByte(1);
			set.writeByte(0);
			set.writeShort(b.x[t]);
			set.writeShort(b.y[t] - 12);
			set.writeByte(t);
			b.all(111, set);
		} else if (kind == 63 || kind == 64) {
			ring(b, i, 66, hx, hy);
			if (kind == 64)
				ring(b, i, 70, hx, hy);
			return;
		} else
			return;
		b.all(111, d);
	}

	/** Around (hx, hy): 66 heals fighter i's allies (heal rings), 70 takes GEM from its enemies (gem rays); the amounts sent. */
	static void ring(Battle b, int i, int sub, int hx, int hy) throws IOException {
		Session.Payload d = new Session.Payload(), h = new Session.Payload();
		d.writeByte(sub);
		d.writeByte(1);
		if (sub == 70)
			d.writeByte(0);
		d.writeShort(hx);
		d.writeShort(hy);
		int c = 0;
		for (int k = 0; k < b.n; k++)
			if (b.on[k] && b.hp[k] > 0 && (b.team[k] == b.team[i]) == (sub == 66) && Math.hypot(b.x[k] - hx, b.y[k] - hy) < HEAL_RANGE) {
				int v = sub == 66 ? heal(b.hp[k], Battle.HP) : Math.max(0, b.hp[k] - GEM);
				h.writeByte(k);
				h.writeInt(Math.abs(v - b.hp[k]));
				b.hp[k] = v;
				c++;
			}
		d.writeByte(c);
		d.write(h.bytes().toByteArray());
		b.all(111, d);
	}

	/** The extra battle items (111/50: id, name, description, value, ranks 1 to 99) and the counts the player owns (111/53, account "shops.n<id>" as the shops keep them). */
	static final Object[][] ITEMS = { { 36, "Tên Lửa Diệt Thế", "Mỗi đối thủ mất 100 HP.", 100 }, { 37, "Bùa Cuồng Nộ", "Phát bắn sau mạnh gấp đôi.", 150 } };

	static void items(Battle b, Session s) throws IOException {
		Session.Payload d = new Session.Payload(), c = new Session.Payload();
		d.writeByte(50);
		d.writeByte(ITEMS.length);
		c.writeByte(53);
		c.writeByte(ITEMS.length);
		for (Object[] it : ITEMS) {
			d.writeByte((Integer) it[0]);
			d.writeUTF((String) it[1]);
			d.writeUTF((String) it[2]);
			d.writeInt((Integer) it[3]);
			d.writeInt(1); // ranks 1 to 99, as the shop's list (Shops.afterRecord): an item with none is hidden in the shop
			d.writeInt(99);
			c.writeByte((Integer) it[0]);
			c.writeInt(s.account().getInt("shops.n" + it[0], 0));
		}
		b.send(s, 111, d);
		b.send(s, 111, c);
	}

	/**
	 * The items DatFx assists (6, 20, 23, 26), at their use: 111/51 op 6, no places that bend the
	 * path (the stand-in's paths bend nowhere), and op 7 for each slot that left, which the
	 * stand-in's shots pass through.
	 */
	static void assist(Battle b, int id) throws IOException {
		if (id != 6 && id != 20 && id != 23 && id != 26)
			return;
		Session.Payload d = new Session.Payload();
		d.writeByte(51);
		d.writeByte(6);
		d.writeByte(0);
		b.all(111, d);
		for (int k = 0; k < b.n; k++)
			if (!b.on[k]) {
				d = new Session.Payload();
				d.writeByte(51);
				d.writeByte(7);
				d.writeByte(k);
				d.writeByte(1);
				b.all(111, d);
			}
	}

	/** Per battle, the slots whose next shot is a Cuồng Nộ one. */
	static final java.util.Map<Battle, boolean[]> RAGE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Battle, boolean[]>());

	/** Item 36: rings on the enemies (111/51 op 0), each loses 100 HP; 37: the counter (op 1) and the next shot's damage x2. */
	static void item(Battle b, int i, int id) throws IOException {
		AccountFile a = b.seats[i] instanceof Session ? ((Session) b.seats[i]).account() : null;
		if (id < 36 || id > 37 || a == null || a.getInt("shops.n" + id, 0) <= 0)
			return;
		a.set("shops.n" + id, a.getInt("shops.n" + id, 0) - 1);
		Session.Payload d = new Session.Payload();
		d.writeByte(51);
		if (id == 36) {
			d.writeByte(0);
			d.writeByte(i);
			Session.Payload t = new Session.Payload();
			int c = 0;
			for (int k = 0; k < b.n; k++)
				if (b.on[k] && b.hp[k] > 0 && b.team[k] != b.team[i]) {
					t.writeByte(k);
					c++;
					b.hp(k, Math.max(0, b.hp[k] - 100), 0);
				}
			d.writeByte(c);
			d.write(t.bytes().toByteArray());
		} else if (id == 37) {
			RAGE.computeIfAbsent(b, k -> new boolean[b.n])[i] = true;
			d.writeByte(1);
			d.writeByte(i);
			d.writeShort(1);
			d.writeByte(1);
		} else
			return;
		b.all(111, d);
		b.end();
	}

	/** The damage of fighter i's shot: x2 after his Cuồng Nộ, shown as its combo (111/51 op 2: VpFx draws "X" and the multiplier), the counter left at 0. */
	static int damage(Battle b, int i) throws IOException {
		boolean[] r = RAGE.get(b);
		if (r == null || !r[i])
			return Battle.DAMAGE;
		r[i] = false;
		Session.Payload d = new Session.Payload();
		d.writeByte(51);
		d.writeByte(2);
		d.writeByte(i);
		d.writeShort(0);
		d.writeByte(2);
		b.all(111, d);
		return Battle.DAMAGE * 2;
	}

	/** Charge points per battle and slot, 0..5. */
	static final java.util.Map<Battle, int[]> CHARGE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Battle, int[]>());

	/** After a shot of kind by fighter i: the crests (crest), one charge point more for 60 (111/9), 62 and 63 (111/68); 64 spends them. */
	static void fired(Battle b, int i, int kind) throws IOException {
		crest(b);
		if (kind < 60 || kind == 61 || kind > 64)
			return;
		int[] c = CHARGE.computeIfAbsent(b, k -> new int[b.n]);
		c[i] = kind == 64 ? 0 : Math.min(5, c[i] + 1);
		Session.Payload d = new Session.Payload();
		d.writeByte(kind == 60 ? 9 : 68);
		if (kind != 60)
			d.writeByte(1);
		d.writeByte(i);
		d.writeByte(c[i]);
		if (kind != 60) {
			d.writeByte(5);
			d.writeBoolean(kind == 64);
		}
		b.all(111, d);
	}

	/** Slots per battle whose guardian crest is spent. */
	static final java.util.Map<Battle, boolean[]> CREST = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Battle, boolean[]>());

	/** A Thiên Thần (class 12) below CREST_HP% of its HP, once a battle: its crest hops it HOP px away from the nearest enemy, back where it was if that drops it off the map (111/64). */
	static void crest(Battle b) throws IOException {
		boolean[] used = CREST.computeIfAbsent(b, k -> new boolean[b.n]);
		for (int k = 0; k < b.n; k++) {
			if (used[k] || !b.on[k] || b.hp[k] <= 0 || b.hp[k] * 100 >= Battle.HP * CREST_HP || !(b.seats[k] instanceof Session)
					|| ((Session) b.seats[k]).account().getInt("class", 0) != 12)
				continue;
			used[k] = true;
			int fx = b.x[k], fy = b.y[k], h = b.hp[k], e = fx;
			for (int j = 0; j < b.n; j++)
				if (b.on[j] && b.hp[j] > 0 && b.team[j] != b.team[k] && (e == fx || Math.abs(b.x[j] - fx) < Math.abs(e - fx)))
					e = b.x[j];
			b.x[k] = Math.max(20, Math.min(b.width - 20, fx + (e > fx ? -HOP : HOP)));
			b.fall(k);
			if (b.hp[k] <= 0) {
				b.hp[k] = h;
				b.x[k] = fx;
				b.y[k] = fy;
			}
			Session.Payload d = new Session.Payload();
			d.writeByte(64);
			d.writeByte(k);
			for (int v : new int[] { fx, fy, b.x[k], b.y[k] })
				d.writeShort(v);
			b.all(111, d);
		}
	}

	/** The worn item id of slot k: what the equipment screen put on (Inventory), or account "extras.set" (five ids; 80+t is tier t, 89-93 the tiered skins). */
	static int worn(Session s, int k) throws IOException {
		if (s == null)
			return 0;
		String[] v = s.account().get("extras.set", "").split(",");
		return k < v.length && !v[k].isEmpty() ? Integer.parseInt(v[k]) : Inventory.wornId(s.account(), k);
	}

	/** The U Minh icon ids (111/11), ranks (111/7, account "extras.rank", and the rank's badge, 111/51 op 4), pets and relics (111/30: "extras.pet" 0-2, then marker 84, "extras.relic" 0-2) of the fighters. */
	static void looks(Battle b, Session s) throws IOException {
		Session.Payload r = new Session.Payload(), p = new Session.Payload(), q = new Session.Payload(), t = new Session.Payload();
		int nr = 0, np = 0, nq = 0;
		for (int k = 0; k < b.n; k++) {
			if (!(b.seats[k] instanceof Session))
				continue;
			Session o = (Session) b.seats[k];
			AccountFile a = o.account();
			int id = s.server().id(o.user());
			if (a.get("extras.rank", null) != null) {
				r.writeInt(id);
				r.writeByte(a.getInt("extras.rank", 0));
				nr++;
				Session.Payload g = new Session.Payload();
				g.writeByte(51);
				g.writeByte(4);
				g.writeByte(k);
				g.writeByte(a.getInt("extras.rank", 0));
				b.send(s, 111, g);
			}
			if (a.get("extras.pet", null) != null) {
				p.writeInt(id);
				p.writeByte(a.getInt("extras.pet", 0));
				np++;
			}
			if (a.get("extras.relic", null) != null) {
				q.writeInt(id);
				q.writeByte(0x10 | a.getInt("extras.relic", 0));
				nq++;
			}
		}
		t.writeByte(11);
		t.writeShort(0);
		t.writeShort(1);
		b.send(s, 111, t);
		t = new Session.Payload();
		t.writeByte(7);
		t.writeByte(nr);
		t.write(r.bytes().toByteArray());
		b.send(s, 111, t);
		t = new Session.Payload();
		t.writeByte(30);
		t.writeByte(np);
		t.write(p.bytes().toByteArray());
		t.writeByte(84);
		t.writeByte(nq);
		t.write(q.bytes().toByteArray());
		b.send(s, 111, t);
	}

	/**
	 * After the character record: the level and clan-level fields are ints, with no cap (111/12,
	 * 111/62: LvFx's 4-byte form); the pet and relic tables (111/31: the client's own defaults,
	 * then marker 84 and the relic tiers' bonuses with life steal).
	 */
	static void afterRecord(Session s) throws IOException {
		for (int sub : new int[] { 12, 62 }) {
			Session.Payload d = new Session.Payload();
			d.writeByte(sub);
			d.writeShort(0xFFFF);
			d.writeInt(Integer.MAX_VALUE);
			s.send(111, d);
		}
		Session.Payload d = new Session.Payload();
		d.writeByte(31);
		for (int v : new int[] { 193, 188 })
			d.writeShort(v);
		d.writeByte(3);
		for (int v : new int[] { 100, 0, 100, 50, 150, 100, -1, -1 })
			d.writeShort(v);
		d.write(new byte[] { 0, 0, 84, 3 });
		for (int t = 0; t < 3; t++)
			for (int v : new int[] { 175 + 25 * t, 100, 50, 50, 50, 100 + 50 * t })
				d.writeShort(v);
		d.writeByte(1);
		s.send(111, d);
	}

	/** The private skin: worn as the hat (slot 1) SKIN_ITEM, skin SKIN, served in chunks of CHUNK bytes. */
	static final int SKIN_ITEM = 94, SKIN = 1, CHUNK = 512;
	static byte[] pack;

	/** 111/93: the skin item, on, pack version 1; 111/90: the players wearing it. */
	static void skins(Battle b, Session s) throws IOException {
		Session.Payload d = new Session.Payload(), t = new Session.Payload();
		d.writeByte(93);
		d.writeShort(SKIN_ITEM);
		d.writeByte(1);
		d.writeInt(1);
		b.send(s, 111, d);
		int c = 0;
		for (int k = 0; k < b.n; k++)
			if (b.seats[k] instanceof Session && worn((Session) b.seats[k], 1) == SKIN_ITEM) {
				t.writeInt(s.server().id(((Session) b.seats[k]).user()));
				t.writeShort(SKIN);
				c++;
			}
		d = new Session.Payload();
		d.writeByte(90);
		d.writeByte(c);
		d.write(t.bytes().toByteArray());
		b.send(s, 111, d);
	}

	/** 113/90: the chunk of the skin at offset (111/92), or 111/94 for an unknown skin. */
	static void chunk(Session s, int skin, int offset) throws IOException {
		Session.Payload d = new Session.Payload();
		byte[] p = pack();
		if (skin != SKIN || offset < 0 || offset >= p.length) {
			d.writeByte(94);
			d.writeShort(skin);
		} else {
			int l = Math.min(CHUNK, p.length - offset);
			d.writeByte(92);
			d.writeShort(skin);
			d.writeInt(p.length);
			d.writeInt(offset);
			d.writeShort(l);
			d.write(p, offset, l);
		}
		s.send(111, d);
	}

	/** The SKR3 pack: section 0 the frame table (every frame the whole 16x16 atlas, feet at its bottom centre), 1-5 the atlases and icon, then the CRC-32. */
	static synchronized byte[] pack() throws IOException {
		if (pack != null)
			return pack;
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 256; i++)
			im.setRGB(i % 16, i / 16, 0xFFC040E0);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(im, "png", png);
		Session.Payload tab = new Session.Payload(), d = new Session.Payload();
		tab.writeShort(4824);
		for (int i = 0; i < 4824; i++)
			tab.writeShort(new int[] { 0, 0, 16, 16, 8, 16 }[i % 6]);
		d.write(new byte[] { 'S', 'K', 'R', '3', 0, 0, 6 });
		for (int i = 0; i < 6; i++) {
			d.writeByte(i);
			d.writeInt(i == 0 ? tab.size() : png.size());
		}
		tab.bytes().writeTo(d);
		for (int i = 1; i < 6; i++)
			png.writeTo(d);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(d.bytes().toByteArray());
		d.writeInt((int) crc.getValue());
		return pack = d.bytes().toByteArray();
	}

	static int heal(int hp, int max) {
		return Math.min(max, hp + HEAL);
	}

	/** The configs of the extra shots (111/14 dragon gravity, 15 bounces, 65 Thiên Thần, 67 Thơ Ngọc, 72 charge bars): the stand-in's gravity and 70% wind. */
	static void configs(Battle b, Session s) throws IOException {
		items(b, s);
		looks(b, s);
		skins(b, s);
		Session.Payload d = new Session.Payload();
		d.writeByte(14);
		d.writeShort(GRAVITY);
		b.send(s, 111, d);
		d = new Session.Payload();
		d.writeByte(15);
		d.writeShort(GRAVITY);
		d.writeByte(BOUNCES);
		d.writeByte(4);
		for (int m : new int[] { 100, 120, 150, 200 })
			d.writeShort(m);
		b.send(s, 111, d);
		d = new Session.Payload();
		d.writeByte(65);
		d.writeByte(1);
		d.writeByte(12);
		d.writeBoolean(true);
		d.writeShort(GRAVITY);
		d.writeByte(70);
		d.writeShort(CHAIN);
		d.writeBoolean(true);
		b.send(s, 111, d);
		d = new Session.Payload();
		d.writeByte(67);
		d.writeByte(13);
		d.writeBoolean(true);
		d.writeShort(GRAVITY);
		d.writeByte(70);
		d.writeShort(HEAL_RANGE);
		d.writeByte(HEAL / 10);
		d.writeBoolean(true);
		d.writeByte(1);
		b.send(s, 111, d);
		d = new Session.Payload();
		d.writeByte(72);
		d.writeByte(2);
		for (int c = 12; c <= 13; c++) {
			d.writeByte(c);
			d.writeBoolean(true);
			d.writeByte(5);
			d.writeByte(1);
			d.writeByte(1);
		}
		d.writeByte(1);
		d.writeByte(1);
		d.writeByte(CREST_HP);
		b.send(s, 111, d);
	}
}
