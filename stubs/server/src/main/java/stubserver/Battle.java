/* The battle on the stand-in game server: what a room's start hands on to. */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * A battle between the seated players of a room, on the client's own map files. Sends 70 start,
 * 71 turn, 72 position, 22 shot, 111/6 HP (applied at the impact), 111/13 turn time, 75 item used,
 * 74 result, 111/51 op 5 hit boxes, 111/60 auto item, 111/61 lock, 111/52 auto play, 111/81-86 to watchers;
 * hears 70 move, 71 fire, 72 skip, 73 item, 74 leave, chat (4) and 113/52 (a turn on auto play).
 */
final class Battle {
	static final int HP = 1000, MOVE = 120, RADIUS = 60, DAMAGE = 300;
	/** The client's DatFx.TEN_HO, by DatFx.hoCua. */
	static final String[] HOLES = { "h32x26", "smallhole", "smallhole", "h36x30", "rocket", "rangehole", "hrangcua",
			"hgrenade", "h14x12", "h55x50" };
	static final List<Battle> ALL = new ArrayList<Battle>();
	static final Timer TIMER = new Timer("battle", true);
	static final Random RANDOM = new Random();

	final Object[] seats;
	final int map, n;
	int width, height;
	/** 0 air, 1 diggable, 2 solid. */
	byte[] ground;
	final int[] x, y, hp, team;
	/** auto item, auto play (after a turn's time ran out), hidden (item 2, until the own next turn). */
	final boolean[] on, auto, autoPlay, hidden;
	final List<Session> watchers = new ArrayList<Session>();
	/** Holes so far: x, y, shape (index into the client's DauGiaiFx.DAN_HO). */
	final List<int[]> edits = new ArrayList<int[]>();
	int turn = -1, windX, windY, moveLeft, serial, anim;
	/** When the turn's time runs out on the players' screens. */
	long ends;
	boolean over;
	Boss boss;

	/**
	 * Starts a battle on the map (index into the client's Level table) for a room's seats: each
	 * element is a Session (a player), a String (a server bot of that name) or null (an empty
	 * seat); index = seat, team = seat % 2. mode is the room's.
	 */
	static Battle start(Object[] seats, int map, int mode) throws IOException {
		Battle b = new Battle(seats, map);
		for (Object o : seats)
			unwatch(o);
		synchronized (ALL) {
			for (Object o : seats)
				for (Battle old; o instanceof Session && (old = of((Session) o)) != null; ALL.remove(old))
					old.over = true;
			ALL.add(b);
		}
		synchronized (b) {
			b.turn = b.after(RANDOM.nextInt(b.n));
			for (int i = 0; i < b.n; i++)
				if (seats[i] instanceof Session) {
					b.send((Session) seats[i], 70, b.startPayload(i));
					Extras.configs(b, (Session) seats[i]);
					b.flag((Session) seats[i], 60, false);
				}
			Session.Payload d = new Session.Payload();
			d.writeByte(51);
			d.writeByte(5);
			d.writeByte(b.n);
			for (int i = 0; i < b.n; i++) {
				d.writeByte(i);
				d.writeShort(24);
				d.writeShort(24);
			}
			b.all(111, d);
			b.watchers();
			b.next(b.turn);
		}
		return b;
	}

	Battle(Object[] seats, int map) throws IOException {
		this.seats = seats;
		this.map = map;
		n = seats.length;
		x = new int[n];
		y = new int[n];
		hp = new int[n];
		team = new int[n];
		on = new boolean[n];
		auto = new boolean[n];
		autoPlay = new boolean[n];
		hidden = new boolean[n];
		String[] v = new String(Files.readAllBytes(res("map/" + mapFile(map)).toPath())).trim().split("\\s+");
		width = Integer.parseInt(v[0]);
		height = Integer.parseInt(v[1]);
		ground = new byte[width * height];
		boss = Boss.of(this);
		for (int i = 2; i + 3 < v.length; i += 4) {
			BufferedImage im = ImageIO.read(res("map/b" + v[i] + ".png"));
			int bx = Integer.parseInt(v[i + 1]), by = Integer.parseInt(v[i + 2]);
			for (int j = 0; j < im.getHeight(); j++)
				for (int k = 0; k < im.getWidth(); k++)
					if (in(bx + k, by + j) && im.getRGB(k, j) >>> 24 != 0)
						ground[(by + j) * width + bx + k] = (byte) (v[i + 3].equals("0") ? 2 : 1);
		}
		for (int i = 0, l = 0, r = 0; i < n; i++) {
			if (seats[i] == null)
				continue;
			on[i] = true;
			hp[i] = Boss.max(this, i);
			team[i] = i % 2;
			x[i] = team[i] == 0 ? 100 + 70 * l++ : width - 100 - 70 * r++;
			fall(i);
		}
	}

	/** A file of the client's resources: -Dbattle.res, or found from the working directory. */
	static File res(String name) {
		String p = System.getProperty("battle.res");
		for (String d : p != null ? new String[] { p } : new String[] { "src/main/resources", "001_unnamed/src/main/resources",
				"../001_unnamed/src/main/resources", "../../001_unnamed/src/main/resources" })
			if (new File(d, name).exists())
				return new File(d, name);
		return new File(name);
	}

	/** The client's Level.mapFiles, read from its source. */
	static String mapFile(int map) throws IOException {
		String[] names = res("map").list((d, f) -> f.endsWith(".map"));
		java.util.Arrays.sort(names, (a, b) -> Integer.parseInt(a.split("_")[0]) - Integer.parseInt(b.split("_")[0]));
		return names[map < 0 || map >= names.length ? 0 : map];
	}

	static Battle of(Session s) {
		synchronized (ALL) {
			for (Battle b : ALL)
				if (b.slot(s) >= 0)
					return b;
		}
		return null;
	}

	int slot(Session s) {
		for (int i = 0; i < n; i++)
			if (seats[i] == s)
				return i;
		return -1;
	}

	String name(int i) {
		return seats[i] instanceof Session ? ((Session) seats[i]).user() : String.valueOf(seats[i]);
	}

	Session.Payload startPayload(int me) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(map);
		d.writeByte(me);
		d.writeByte(n);
		for (int i = 0; i < n; i++) {
			d.writeBoolean(on[i]);
			if (!on[i])
				continue;
			Session s = seats[i] instanceof Session ? (Session) seats[i] : null;
			d.writeUTF(name(i));
			d.writeInt(s != null ? s.server().id(s.user()) : -1 - i);
			d.writeByte(team[i]);
			int cls = s != null ? s.account().getInt("class", 0) : Boss.is(this, i) ? 15 : 0;
			d.writeByte(cls);
			for (int k = 0; k < 5; k++)
				d.writeShort(Extras.worn(s, k));
			d.writeShort(x[i]);
			d.writeShort(y[i]);
			d.writeInt(hp[i]);
			d.writeInt(Boss.max(this, i));
		}
		d.writeShort(windX);
		d.writeShort(windY);
		d.writeByte(turn);
		return d;
	}

	/** The requests of a player in a battle; false when not one of ours. */
	static boolean handle(Session s, byte cmd, DataInputStream r) throws IOException {
		if (cmd < 70 || cmd > 75 || cmd == 0x48) // 0x48 is the shop's
			return false;
		Battle b = of(s);
		if (b != null)
			synchronized (b) {
				b.request(b.slot(s), cmd, r);
			}
		if (cmd == 74) // leaving the battle is leaving its room too
			Rooms.left(s);
		return true;
	}

	void request(int i, byte cmd, DataInputStream r) throws IOException {
		if (cmd == 74) {
			leave(i);
			return;
		}
		if (over || i != turn)
			return;
		if ((cmd == 70 || cmd == 71) && autoPlay[i])
			flag((Session) seats[i], 52, autoPlay[i] = false);
		if (cmd == 70) {
			int to = r.readShort(), d = Math.min(Math.abs(to - x[i]), moveLeft);
			moveLeft -= d;
			x[i] += to < x[i] ? -d : d;
			fall(i);
			position(i);
		} else if (cmd == 71)
			fire(i, r.readShort(), r.readByte(), Extras.kind(this, i));
		else if (cmd == 75)
			next(i + 1);
		else if (cmd == 73)
			item(i, r.readByte());
	}

	/** Items of the room slots, owned ("shops.n<type>"; 0 and 1 always) and counted down: 0 heals 300, 1 moves again, 6 the next shot is a bomb (shot kind 6, its hole), 3 (Đạn đôi) the next shot twice, 2 hidden, 4 the next shot pierces terrain, 5 it rains; one not owned is refused (23). */
	int bonus;
	boolean twice, pierce, rain;

	void item(int i, int id) throws IOException {
		AccountFile a = seats[i] instanceof Session ? ((Session) seats[i]).account() : null;
		int owned = id < 2 || a == null ? 99 : a.getInt("shops.n" + id, 0);
		if (owned <= 0) {
			((Session) seats[i]).text(23, "Không có vật phẩm này.");
			return;
		}
		if (a != null && id > 1 && id < 36)
			a.set("shops.n" + id, owned - 1);
		if (id == 0)
			hp(i, Math.min(HP, hp[i] + 300), 0);
		else if (id == 1)
			moveLeft += MOVE;
		else if (id == 6)
			bonus = 6;
		else if (id == 3)
			twice = true;
		else if (id == 2)
			hidden[i] = true;
		else if (id == 4)
			pierce = true;
		else if (id == 5)
			rain = true;
		else
			Extras.item(this, i, id);
		Extras.assist(this, id);
		Session.Payload d = new Session.Payload();
		d.writeByte(i);
		d.writeByte(id);
		all(75, d);
	}

	/** 111/sub {on}: 60 auto item, 61 lock, 52 auto play. */
	void flag(Session s, int sub, boolean on) {
		Session.Payload d = new Session.Payload();
		try {
			d.writeByte(sub);
			d.writeByte(on ? 1 : 0);
		} catch (IOException e) {
		}
		send(s, 111, d);
	}

	/**
	 * A watcher: a referee seated before the start (seat: his room seat, listed in the room's 111/81) gets the start with that seat as his own (the client's referee view);
	 * a late joiner (seat -1) gets no judge slots (111/81), the start (own slot -1), the fighters (111/84) and the holes so far (111/85).
	 * Both get the players' configs and skins and the turn with its time left (71: camera and timer); all get the watchers (111/86).
	 */
	synchronized void watch(Session s, int seat) throws IOException {
		watchers.add(s);
		Session.Payload d = new Session.Payload();
		if (seat < 0) {
			d.writeByte(81);
			d.writeByte(0);
			send(s, 111, d);
		}
		send(s, 70, startPayload(seat));
		Extras.configs(this, s);
		send(s, 71, turnPayload((int) Math.max(0, ends - System.currentTimeMillis())));
		if (seat >= 0) {
			watchers();
			return;
		}
		d = new Session.Payload();
		d.writeByte(84);
		d.writeByte(n);
		for (int k = 0; k < n; k++) {
			d.writeByte(k);
			d.writeShort(x[k]);
			d.writeShort(y[k]);
			d.writeByte(on[k] && hp[k] > 0 ? 0 : 1);
		}
		d.writeInt(edits.size());
		d.writeByte(0);
		send(s, 111, d);
		d = new Session.Payload();
		d.writeByte(85);
		d.writeShort(edits.size());
		for (int[] e : edits) {
			d.writeByte(0);
			d.writeShort(e[0]);
			d.writeShort(e[1]);
			d.writeShort(e[2]);
		}
		send(s, 111, d);
		watchers();
	}

	/** One who stops watching (he leaves the battle or his room, enters a room or a battle, or goes): off every battle's watchers, the rest told (111/86). */
	static void unwatch(Object s) {
		List<Battle> all;
		synchronized (ALL) {
			all = new ArrayList<Battle>(ALL);
		}
		for (Battle b : all)
			synchronized (b) {
				try {
					if (b.watchers.remove(s))
						b.watchers();
				} catch (IOException e) {
				}
			}
	}

	/** 111/86: the count and names of this battle's watchers, to all. */
	void watchers() throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(86);
		d.writeInt(watchers.size());
		d.writeByte(watchers.size());
		for (Session w : watchers)
			d.writeUTF(w.user());
		all(111, d);
	}

	/** A chat line to the battle; "auto item" (LtFx) turns the player's auto item on or off (111/60). */
	static void chat(Session s, String text) throws IOException {
		Battle b = of(s);
		if (b == null)
			return;
		if (text.equals("auto item")) {
			synchronized (b) {
				b.auto[b.slot(s)] ^= true;
				b.flag(s, 60, b.auto[b.slot(s)]);
			}
			return;
		}
		Session.Payload d = new Session.Payload();
		d.writeUTF(text);
		d.writeInt(s.server().id(s.user()));
		b.all(5, d);
	}

	/** Angle in degrees (0 right, 90 up), power 0..30; the path stepped as the client's DatFx.mot. After a rain item two more shots come down beside the impact. */
	void fire(int i, int angle, int power, int kind) throws IOException {
		int[][] paths = Extras.paths(this, i, angle, power, kind);
		int[] p = paths[0];
		shot(i, angle, power, kind, paths);
		for (int r = -1; rain && p[0] != 0 && r < 2; r += 2)
			shot(i, angle, power, kind, new int[][] { path(p[p.length - 2] + 40 * r, p[p.length - 1] - 200, 0, 0) });
		if (!end() && twice) {
			twice = false;
			fire(i, angle, power, kind);
		} else if (!over)
			next(i + 1);
	}

	/** One shot of fighter i along paths (sent with 22): the hole, the damage, the falls. */
	void shot(int i, int angle, int power, int kind, int[][] paths) throws IOException {
		int[] path = paths[0];
		int m = path.length / 2, hx = path[m * 2 - 2], hy = path[m * 2 - 1];
		boolean hit = path[0] != 0;
		int[] before = hp.clone(), bx = x.clone(), by = y.clone();
		int damage = Extras.damage(this, i);
		if (hit) {
			if (bonus != 0)
				kind = bonus;
			bonus = 0;
			dig(hx, hy, kind);
			for (int k = 0; k < n; k++) {
				int d = (int) Math.hypot(x[k] - hx, y[k] - 12 - hy);
				if (on[k] && d < RADIUS && !(kind >= 63 && kind <= 64 && team[k] == team[i])) // a heal shot hurts no ally
					hp[k] = Math.max(0, hp[k] - damage * (RADIUS - d) / RADIUS);
			}
			Extras.impact(this, i, kind, hx, hy);
		}
		for (int k = 0; k < n; k++)
			if (on[k])
				fall(k);
		for (int k = 0; k < n; k++)
			if (hp[k] != before[k])
				hp(k, hp[k], 1);
		Session.Payload d = new Session.Payload();
		d.writeByte(0);
		d.writeByte(1);
		d.writeByte(i);
		d.writeByte(kind);
		d.writeShort(x[i]);
		d.writeShort(y[i]);
		d.writeShort(angle);
		d.writeByte(power);
		d.writeBoolean(hit);
		d.writeShort(m - 1);
		for (int k = 1; k < m; k++) {
			d.writeShort(path[k * 2]);
			d.writeShort(path[k * 2 + 1]);
		}
		for (int j = 1; j < paths.length; j++) {
			d.writeShort(paths[j].length / 2 - 1);
			for (int k = 2; k < paths[j].length; k++)
				d.writeShort(paths[j][k]);
		}
		all(22, d);
		Extras.fired(this, i, kind);
		anim += m * 25 + 500;
		for (int k = 0; k < n; k++)
			if (x[k] != bx[k] || y[k] != by[k])
				position(k);
	}

	/** [hit?1:0, 0, then x, y of each step]; the last point is where it stopped. Angle -90..270, power 0..30. */
	int[] path(int i, int angle, int power) {
		angle = Math.max(-90, Math.min(270, angle));
		power = Math.max(0, Math.min(30, power));
		double a = Math.toRadians(angle);
		int cos = (int) Math.floor(Math.cos(a) * 1024 + 0.5), sin = (int) Math.floor(Math.sin(a) * 1024 + 0.5);
		return path(x[i] + (20 * cos >> 10), y[i] - 12 - (20 * sin >> 10), power * cos >> 10, -(power * sin >> 10));
	}

	/** The stepping from (px, py) at (vx, vy). */
	int[] path(int px, int py, int vx, int vy) {
		int wx = windX * 70 / 100, wy = windY * 70 / 100, ax = 0, ay = 0, g = 0;
		List<Integer> p = new ArrayList<Integer>();
		p.add(0);
		p.add(0);
		for (int t = 0; t < 16000; t++) {
			p.add(px);
			p.add(py);
			if (px < -200 || px > width + 200 || py > height + 200)
				break;
			int[] h = line(px, py, px + vx, py + vy);
			if (h != null) {
				p.set(0, 1);
				p.add(h[0]);
				p.add(h[1]);
				break;
			}
			px += vx;
			py += vy;
			ax += Math.abs(wx);
			ay += Math.abs(wy);
			g += 90;
			if (ax >= 100) {
				vx += wx > 0 ? ax / 100 : -(ax / 100);
				ax %= 100;
			}
			if (ay >= 100) {
				vy += wy > 0 ? ay / 100 : -(ay / 100);
				ay %= 100;
			}
			if (g >= 100) {
				vy += g / 100;
				g %= 100;
			}
		}
		return p.stream().mapToInt(Integer::intValue).toArray();
	}

	/** The first point of the segment in solid terrain (but for a piercing shot) or in a fighter's 24x24 box, or null. */
	int[] line(int x0, int y0, int x1, int y1) {
		int s = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
		for (int k = 0; k <= s; k++) {
			int px = s == 0 ? x0 : x0 + (x1 - x0) * k / s, py = s == 0 ? y0 : y0 + (y1 - y0) * k / s;
			if (solid(px, py) && !pierce)
				return new int[] { px, py };
			for (int f = 0; f < n; f++)
				if (on[f] && hp[f] > 0 && px >= x[f] - 12 && px < x[f] + 12 && py >= y[f] - 24 && py < y[f])
					return new int[] { px, py };
		}
		return null;
	}

	boolean in(int px, int py) {
		return px >= 0 && py >= 0 && px < width && py < height;
	}

	boolean solid(int px, int py) {
		return in(px, py) && ground[py * width + px] != 0;
	}

	/** The hole of shot kind (DatFx.hoCua) at (hx, hy), in diggable ground only. */
	void dig(int hx, int hy, int kind) throws IOException {
		int k = kind == 6 ? 6 : kind == 25 ? 8 : kind == 52 ? 3 : 0;
		edits.add(new int[] { hx, hy, k == 6 ? 6 : 0 });
		BufferedImage im = ImageIO.read(res("effect/Hole/" + HOLES[k] + ".png"));
		int w = im.getWidth(), h = im.getHeight();
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int px = hx - w / 2 + i, py = hy - h / 2 + j;
				if (in(px, py) && im.getRGB(i, j) == 0xFF000000 && ground[py * width + px] == 1)
					ground[py * width + px] = 0;
			}
	}

	/** Down to solid ground; below the map the fighter dies. */
	void fall(int i) {
		while (!solid(x[i], y[i]) && y[i] <= height)
			y[i]++;
		while (solid(x[i], y[i] - 1) && y[i] > 0)
			y[i]--;
		if (y[i] > height)
			hp[i] = 0;
	}

	void hp(int i, int v, int mode) throws IOException {
		hp[i] = v;
		Session.Payload d = new Session.Payload();
		d.writeByte(6);
		d.writeByte(i);
		d.writeInt(v);
		d.writeInt(Boss.max(this, i));
		d.writeByte(mode);
		all(111, d);
		Boss.hp(this, i);
	}

	void position(int i) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(i);
		d.writeShort(x[i]);
		d.writeShort(y[i]);
		all(72, d);
	}

	/** The turn passes to the next living fighter from i on, with a new wind and the turn time. */
	void next(int i) throws IOException {
		turn = after(i);
		int w = Integer.getInteger("battle.wind", 50);
		windX = RANDOM.nextInt(2 * w + 1) - w;
		windY = RANDOM.nextInt(w / 5 * 2 + 1) - w / 5;
		moveLeft = MOVE;
		bonus = 0;
		twice = pierce = rain = hidden[turn] = false;
		int ms = Integer.getInteger("battle.turn", 30) * 1000, t = turn, id = ++serial, wait = anim + (seats[turn] instanceof String ? 1500 : ms), shown = anim;
		anim = 0;
		ends = System.currentTimeMillis() + shown + ms;
		all(71, turnPayload(ms));
		if (auto[turn] && hp[turn] < HP / 2) {
			flag((Session) seats[t], 61, true);
			item(turn, 0);
			later(wait - ms + 1000, () -> flag((Session) seats[t], 61, false));
		}
		if (seats[turn] instanceof Session) {
			Session.Payload e = new Session.Payload();
			e.writeByte(13);
			e.writeInt(ms);
			e.writeInt(0);
			later(shown, () -> { // the turn time once the shots are played out, as 71 is
				if (serial == id && !over)
					send((Session) seats[t], 111, e);
			});
		}
		later(wait, () -> {
			if (serial == id && !over) {
				if (seats[t] instanceof String)
					bot(t);
				else {
					if (!autoPlay[t])
						flag((Session) seats[t], 52, autoPlay[t] = true);
					next(t + 1);
				}
			}
		});
	}

	/** 71: the turn's slot, wind, move points and time (ms). */
	Session.Payload turnPayload(int ms) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(turn);
		d.writeShort(windX);
		d.writeShort(windY);
		d.writeShort(moveLeft);
		d.writeInt(ms);
		return d;
	}

	/** The first living fighter from slot i on. */
	int after(int i) {
		for (int k = 0; k < n; k++, i++)
			if (on[i % n] && hp[i % n] > 0)
				break;
		return i % n;
	}

	interface Job {
		void run() throws IOException;
	}

	void later(long ms, Job j) {
		TIMER.schedule(new TimerTask() {
			public void run() {
				synchronized (Battle.this) {
					try {
						j.run();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, ms);
	}

	/** The bot (or a player on auto play) walks a little, then fires where aim says. */
	void bot(int i) throws IOException {
		x[i] += RANDOM.nextInt(41) - 20;
		x[i] = Math.max(0, Math.min(width - 1, x[i]));
		fall(i);
		position(i);
		int[] a = aim(i);
		fire(i, a[0], a[1], Boss.is(this, i) ? boss.turn() : Extras.kind(this, i));
	}

	/** 113/52 from a player on auto play at his turn: the server plays it as the bot's a while later. */
	static void extension(Session s, byte sub, DataInputStream r) {
		Battle b = of(s);
		if (sub == 52 && b != null)
			synchronized (b) {
				int i = b.slot(s), id = b.serial;
				if (i == b.turn && b.autoPlay[i])
					b.later(1000, () -> {
						if (b.serial == id && b.autoPlay[i] && !b.over)
							b.bot(i);
					});
			}
	}

	/** The angle and power that land nearest a living enemy not hidden, by the same stepping. */
	int[] aim(int i) {
		int best = Integer.MAX_VALUE, ba = 45, bp = 20;
		for (int a = 20; a <= 160; a += 5)
			for (int p = 8; p <= 30; p += 2) {
				int[] path = path(i, a, p);
				int hx = path[path.length - 2], hy = path[path.length - 1];
				for (int k = 0; k < n; k++) {
					int d = (int) Math.hypot(x[k] - hx, y[k] - 12 - hy);
					if (on[k] && hp[k] > 0 && team[k] != team[i] && !hidden[k] && d < best) {
						best = d;
						ba = a;
						bp = p;
					}
				}
			}
		return new int[] { ba, bp };
	}

	/** A player whose connection ended leaves the battle. */
	static void left(Session s) {
		Battle b = of(s);
		if (b != null)
			synchronized (b) {
				try {
					b.leave(b.slot(s));
				} catch (IOException e) {
				}
			}
	}

	void leave(int i) throws IOException {
		if (i < 0 || !on[i])
			return;
		on[i] = false;
		Session.Payload d = new Session.Payload();
		d.writeInt(seats[i] instanceof Session ? ((Session) seats[i]).server().id(name(i)) : -1 - i);
		d.writeUTF(name(i));
		seats[i] = null; // to the others only: the leaver's notice comes from his room (Rooms.left)
		all(7, d);
		if (!end() && i == turn)
			next(i + 1);
	}

	/** When one team or none is left: 74 result (winner slot or -1, team, exp, xu), written to the accounts. */
	boolean end() throws IOException {
		int alive = 0, last = -1;
		for (int k = 0; k < n; k++)
			if (on[k] && hp[k] > 0 && (last < 0 || team[k] != team[last])) {
				alive++;
				last = k;
			}
		if (alive > 1 || over)
			return over;
		over = true;
		for (int k = 0; k < n; k++) {
			if (!(seats[k] instanceof Session))
				continue;
			Session s = (Session) seats[k];
			boolean won = last >= 0 && team[k] == team[last];
			int exp = won ? 20 : 5, xu = won ? 100 : 10;
			AccountFile a = s.account();
			a.set("battle.exp", a.getInt("battle.exp", 0) + exp);
			a.set("xu", a.getInt("xu", Session.START_XU) + xu);
			Session.Payload d = new Session.Payload();
			d.writeByte(last);
			d.writeByte(last < 0 ? -1 : team[last]);
			d.writeInt(exp);
			d.writeInt(xu);
			send(s, 74, d);
			s.sendMoney();
		}
		Session.Payload d = new Session.Payload();
		d.writeByte(last);
		d.writeByte(last < 0 ? -1 : team[last]);
		d.writeLong(0);
		for (Session w : watchers)
			send(w, 74, d);
		synchronized (ALL) {
			ALL.remove(this);
		}
		return true;
	}

	void all(int cmd, Session.Payload d) throws IOException {
		for (int k = 0; k < n; k++)
			if (seats[k] instanceof Session)
				send((Session) seats[k], cmd, d);
		for (Session w : watchers)
			send(w, cmd, d);
	}

	void send(Session s, int cmd, Session.Payload d) {
		try {
			s.send(cmd, d);
		} catch (IOException e) {
		}
	}
}
