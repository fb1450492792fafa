/* The main menu's side of the stand-in server: characters, mail, friends, player lists, profile, stat points. */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps, per account: "class" (chosen), "menus.owned" (class list), "menus.mail" (mails not yet
 * delivered, "from\ttext" lines; absent on a new account, which gets the welcome),
 * "menus.friends", "menus.points" (unspent), "menus.stats" (spent per stat), "menus.achieved".
 */
final class Menus {
	/** Per class: xu price, luong price (-1 = not sold for it), the two stats shown. */
	static final int[] XU = { 0, 500, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 9500, 900, 900, 900, 900 };
	static final int[] LUONG = { -1, -1, 15, 30, 40, 50, 60, 70, 80, 90, 18, 18, 18, 18 };
	static final int[] STAT_A = { 20, 24, 28, 22, 30, 26, 32, 21, 27, 35, 38, 36, 30, 26 };
	static final int[] STAT_B = { 20, 15, 25, 30, 18, 22, 12, 35, 28, 10, 24, 26, 30, 34 };
	static final int POINTS = 5, TARGET = 10;

	static boolean handle(Session s, byte cmd, DataInputStream r) throws IOException {
		AccountFile a = s.account();
		switch (cmd) {
		case 9: { // buy a character: currency, class
			int cur = r.readByte(), c = r.readByte();
			List<String> owned = list(a, "menus.owned", "0");
			int price = c < 0 || c >= XU.length ? -1 : cur == 0 ? XU[c] : LUONG[c];
			if (owned.contains(String.valueOf(c)) || price < 0)
				s.text(19, "Không mua được nhân vật này.");
			else if (!s.pay(cur, price))
				s.text(19, "Không đủ tiền.");
			else {
				owned.add(String.valueOf(c));
				a.set("menus.owned", String.join(",", owned));
				sendClasses(s);
			}
			return true;
		}
		case 42: { // choose an owned class
			String c = String.valueOf(r.readByte());
			if (list(a, "menus.owned", "0").contains(c)) {
				a.set("class", c);
				Inventory.worn(s); // the class's worn set, base stats and chest, as at log-in
			}
			return true;
		}
		case 43: { // one point on a stat
			int stat = r.readByte(), left = a.getInt("menus.points", POINTS);
			List<String> st = list(a, "menus.stats", "0,0,0,0,0");
			if (left > 0 && stat >= 0 && stat < 5) {
				st.set(stat, String.valueOf(Integer.parseInt(st.get(stat)) + 1));
				a.set("menus.stats", String.join(",", st));
				a.set("menus.points", left - 1);
			}
			sendPoints(s);
			return true;
		}
		case 40: { // add a friend by name
			String name = r.readUTF(), me = s.user();
			List<String> f = list(a, "menus.friends", "");
			if (s.server().password(name) == null || name.equals(me)) {
				result(s, 2);
				return true;
			}
			if (!f.contains(name)) {
				f.add(name);
				a.set("menus.friends", String.join(",", f));
				mail(s.server(), name, me, me + " đã kết bạn với bạn.");
			}
			result(s, 0);
			return true;
		}
		case 41: { // remove a friend by id
			int id = r.readInt();
			List<String> f = list(a, "menus.friends", "");
			f.remove(name(s, id));
			a.set("menus.friends", String.join(",", f));
			result(s, 0);
			return true;
		}
		case 44: // the friend list: showLobby in mode 2
		case 26: { // ranking of a mode: showLobby in mode 1, by level
			int mode = cmd == 44 ? 2 : 1, kind = cmd == 44 ? 0 : r.readByte();
			List<String> names = cmd == 44 ? list(a, "menus.friends", "") : ranking(s);
			Session.Payload d = new Session.Payload();
			d.writeByte(mode);
			d.writeByte(kind);
			players(s, d, names);
			d.writeUTF(cmd == 44 ? "BẠN BÈ" : "XẾP HẠNG");
			s.send(8, d);
			return true;
		}
		case 6: // the friend list again
		case 45: { // the players online: the group
			List<String> names = new ArrayList<String>();
			for (String n : cmd == 6 ? list(a, "menus.friends", "") : s.server().names())
				if (cmd == 6 || s.server().online(n) != null)
					names.add(n);
			Session.Payload d = new Session.Payload();
			players(s, d, names);
			s.send(cmd == 6 ? 11 : 12, d);
			return true;
		}
		case 18: { // profile data: detail lines
			String[] lines = { "Tên: " + s.user(), "Nhân vật: " + a.get("class", "0"), "Level: " + a.getInt("level", 1),
					"Xu: " + a.getInt("xu", Session.START_XU), "Lượng: " + a.getInt("luong", Session.START_LUONG),
					"Điểm chưa cộng: " + a.getInt("menus.points", POINTS), "Bạn bè: " + list(a, "menus.friends", "").size() };
			Session.Payload d = new Session.Payload();
			d.writeByte(lines.length);
			for (String l : lines)
				d.writeUTF(l);
			s.send(16, d);
			return true;
		}
		case 21: { // player info and achievements
			String name = name(s, r.readInt());
			if (name == null) {
				s.text(23, "Không tìm thấy người chơi.");
				return true;
			}
			AccountFile p = s.server().state(name);
			int achieved = p.getInt("menus.achieved", 0);
			Session.Payload d = new Session.Payload();
			d.writeInt(ranking(s).indexOf(name) + 1);
			d.writeUTF(achieved >= TARGET ? "Cao thủ" : "Tân binh");
			d.writeInt(p.getInt("xu", Session.START_XU));
			d.writeInt(p.getInt("luong", Session.START_LUONG));
			d.writeByte(0);
			d.writeInt(achieved);
			d.writeInt(TARGET);
			s.send(41, d);
			return true;
		}
		}
		return false;
	}

	/** The class list and descriptions, then the mails not yet delivered (the welcome on a new account). */
	static void beforeRecord(Session s) throws IOException {
		sendClasses(s);
		Session.Payload d = new Session.Payload();
		d.writeByte(71);
		d.writeByte(XU.length);
		for (int i = 0; i < XU.length; i++) {
			d.writeByte(i);
			d.writeUTF(className(i));
			d.writeUTF("#Sát thương " + STAT_A[i] + "\nPhòng thủ " + STAT_B[i] + ".");
		}
		s.send(111, d);
		AccountFile a = s.account();
		String mails = a.get("menus.mail", "Ban quản trị\tChào mừng bạn đến với trò chơi!");
		for (String m : mails.split("\n"))
			if (!m.isEmpty())
				sendMail(s, m);
		a.set("menus.mail", "");
	}

	static void afterRecord(Session s) throws IOException {
		sendPoints(s);
	}

	private static void sendClasses(Session s) throws IOException {
		List<String> owned = list(s.account(), "menus.owned", "0");
		Session.Payload d = new Session.Payload();
		d.writeByte(XU.length);
		for (int i = 0; i < XU.length; i++) {
			d.writeUTF(className(i));
			d.writeByte(owned.contains(String.valueOf(i)) ? 1 : 0);
			d.writeInt(XU[i]);
			d.writeInt(LUONG[i]);
			d.writeByte(STAT_A[i]);
			d.writeByte(STAT_B[i]);
		}
		s.send(40, d);
	}

	private static void sendPoints(Session s) throws IOException {
		AccountFile a = s.account();
		Session.Payload d = new Session.Payload();
		d.writeShort(a.getInt("menus.points", POINTS));
		for (String v : list(a, "menus.stats", "0,0,0,0,0"))
			d.writeShort(Integer.parseInt(v));
		s.send(42, d);
	}

	/** A mail to an account: at once when it is logged in, else at its next log-in. */
	static void mail(GameServer server, String to, String from, String text) throws IOException {
		Session o = server.online(to);
		if (o != null) {
			sendMail(o, from + "\t" + text);
			return;
		}
		AccountFile a = server.state(to);
		a.set("menus.mail", a.get("menus.mail", "") + from + "\t" + text + "\n");
	}

	private static void sendMail(Session s, String line) throws IOException {
		String[] f = line.split("\t", 2);
		Session.Payload d = new Session.Payload();
		d.writeUTF(f[0]);
		d.writeUTF(f.length > 1 ? f[1] : "");
		s.send(15, d);
	}

	private static void result(Session s, int code) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(code);
		s.send(14, d);
	}

	/** Players as the client reads them: count, then id, name, class, level each. */
	private static void players(Session s, Session.Payload d, List<String> names) throws IOException {
		d.writeByte(names.size());
		for (String n : names) {
			AccountFile p = s.server().state(n);
			d.writeInt(s.server().id(n));
			d.writeUTF(n);
			d.writeByte(p.getInt("class", 0));
			d.writeInt(p.getInt("level", 1));
		}
	}

	/** All accounts, highest level first. */
	private static List<String> ranking(Session s) throws IOException {
		List<String> names = s.server().names();
		List<Integer> level = new ArrayList<Integer>();
		for (String n : names)
			level.add(s.server().state(n).getInt("level", 1));
		List<String> sorted = new ArrayList<String>(names);
		sorted.sort((x, y) -> level.get(names.indexOf(y)) - level.get(names.indexOf(x)));
		return sorted.size() > 50 ? sorted.subList(0, 50) : sorted;
	}

	private static String name(Session s, int id) {
		List<String> names = s.server().names();
		return id > 0 && id <= names.size() ? names.get(id - 1) : null;
	}

	/** A class's name as the character screen shows it. */
	static String className(int c) {
		return "Nhân vật " + (c + 1);
	}

	/** The classes the account owns. */
	static List<String> owned(AccountFile a) {
		return list(a, "menus.owned", "0");
	}

	private static List<String> list(AccountFile a, String key, String otherwise) {
		String v = a.get(key, otherwise);
		return new ArrayList<String>(Arrays.asList(v.isEmpty() ? new String[0] : v.split(",")));
	}
}
