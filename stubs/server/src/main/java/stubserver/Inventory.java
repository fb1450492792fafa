/* The stand-in server's equipment, chest, item shops, gifts and transfers; items from catalogue.txt. */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Keys of an account: "inv.chest" (key:id:class:count pieces, ';'-separated), "inv.next" (the
 * next piece key), "inv.worn.<class>" (five piece keys, 0 = none), "inv.code" (protection code),
 * "inv.cards" (transfer cards). Messages as the client's Messenger and ConfigStore number them.
 */
final class Inventory {
	/** One catalogue line. */
	static final class Entry {
		int id, cls, slot, xu, luong, days;
		char kind;
		byte[] stats = new byte[10];
		String name, desc, recipes;
	}

	/** One owned piece. */
	static final class Piece {
		int key, id, cls, count;

		Entry entry() {
			return CATALOGUE.get(id);
		}
	}

	static final Map<Integer, Entry> CATALOGUE = new LinkedHashMap<Integer, Entry>();
	static final int CARDS = 3;
	/** Gifts waiting for an answer: offer id -> {giver, piece key, receiver}. */
	private static final Map<Integer, Object[]> OFFERS = new ConcurrentHashMap<Integer, Object[]>();
	private static final AtomicInteger NEXT_OFFER = new AtomicInteger();

	static {
		try (InputStream in = Inventory.class.getResourceAsStream("/catalogue.txt")) {
			for (String line : new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\n")) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", -1);
				String[] s = f[6].split(",");
				Entry e = new Entry();
				e.id = Integer.parseInt(f[0]);
				e.kind = f[1].charAt(0);
				e.cls = Integer.parseInt(f[2]);
				e.slot = Integer.parseInt(f[3]);
				e.xu = Integer.parseInt(f[4]);
				e.luong = Integer.parseInt(f[5]);
				e.days = Integer.parseInt(f[7]);
				e.name = f[8];
				e.desc = f[9];
				e.recipes = f.length > 10 ? f[10] : "";
				for (int i = 0; i < 10; i++)
					e.stats[i] = (byte) Integer.parseInt(s[i]);
				CATALOGUE.put(e.id, e);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Inventory() {
	}

	/** The requests of this part; false for others. */
	static boolean handle(Session s, byte cmd, DataInputStream r) throws IOException {
		switch (cmd) {
		case 19: chest(s, true); return true;
		case 20: page(s); return true;
		case 16: case 23: list(s, 32, 'e'); return true;
		case 24: list(s, 33, 'c'); return true;
		case -3: { // kind, currency, id, count (or 0 and an int count)
			int kind = r.readByte(), currency = r.readByte(), id = r.readUnsignedByte(), n = r.readUnsignedByte();
			buy(s, kind, currency, id, r.available() >= 4 ? r.readInt() : n);
			return true;
		}
		case 17: use(s, r); return true;
		case 7: recipe(s, r.readUnsignedByte()); return true;
		case 30: wear(s, r.readInt(), -1); return true;
		case 31: wear(s, 0, r.readByte()); return true;
		}
		return false;
	}

	/** 113 subs of this part; false for others. */
	static boolean extension(Session s, byte sub, DataInputStream r) throws IOException {
		switch (sub) {
		case 1: friends(s, r.readInt()); return true;
		case 2: offer(s, r.readInt(), r.readInt(), r.readUTF()); return true;
		case 3: answer(s, r.readInt(), r.readByte() != 0); return true;
		case 4: { Session.Payload d = sub111(21, 3); d.writeByte(code(s) == null ? 0 : 1); s.send(111, d); return true; }
		case 5: setCode(s, r.readUTF(), r.readUTF()); return true;
		case 60: targets(s, r.readInt()); return true;
		case 61: transfer(s, r.readInt(), r.readByte()); return true;
		}
		return false;
	}

	/** After the character record: limits (use in one message), cards, catalogue, worn set, chest. */
	static void afterRecord(Session s) throws IOException {
		s.send(111, sub111(3, -1));
		cards(s);
		for (int cls : classes()) {
			Session.Payload d = new Session.Payload();
			d.writeByte(cls);
			d.writeShort(100); // base damage
			List<Entry> es = CATALOGUE.values().stream().filter(e -> e.kind == 'e').collect(Collectors.toList()); // every class's pieces: one moved to another class (113/61) is drawn there too
			d.writeByte(5 + es.size());
			for (int slot = 0; slot < 5; slot++)
				look(d, 0, slot, 24, ""); // the default piece (id 0) that a bare slot shows
			for (Entry e : es)
				look(d, e.id, e.slot, 0, e.name);
			s.send(31, d);
		}
		worn(s);
	}

	/**
	 * An item's look: six regions of the class's parts sheet, a band per slot over the body; a
	 * catalogue piece's at x = slot * 48 (a colour per slot), the default piece's 24 px right of it (the class's colour).
	 */
	private static void look(Session.Payload d, int id, int slot, int x, String name) throws IOException {
		d.writeShort(id);
		d.writeByte(slot);
		for (int p = 0; p < 6; p++) {
			d.writeShort(slot * 48 + x);
			d.writeShort(p * 40);
			d.write(new byte[] { 12, 4, -12, (byte) (6 * slot - 46) });
		}
		d.writeShort(id);
		d.writeByte(0);
		d.writeUTF(name);
	}

	private static List<Integer> classes() {
		return CATALOGUE.values().stream().filter(e -> e.kind == 'e').map(e -> e.cls).distinct().collect(Collectors.toList());
	}

	private static Session.Payload sub111(int sub, int op) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(sub);
		if (op >= 0)
			d.writeByte(op);
		return d;
	}

	/** 111/sub op 0: a result text (21 gifts, 73 transfers). */
	private static void result(Session s, int sub, String text) throws IOException {
		Session.Payload d = sub111(sub, 0);
		d.writeUTF(text);
		s.send(111, d);
	}

	// ----- the account's pieces

	static List<Piece> pieces(AccountFile a) {
		List<Piece> v = new ArrayList<Piece>();
		for (String p : a.get("inv.chest", "").split(";")) {
			if (p.isEmpty())
				continue;
			String[] f = p.split(":");
			Piece x = new Piece();
			x.key = Integer.parseInt(f[0]);
			x.id = Integer.parseInt(f[1]);
			x.cls = Integer.parseInt(f[2]);
			x.count = Integer.parseInt(f[3]);
			v.add(x);
		}
		return v;
	}

	static void save(AccountFile a, List<Piece> v) throws IOException {
		StringBuilder b = new StringBuilder();
		for (Piece p : v)
			if (p.count > 0)
				b.append(p.key).append(':').append(p.id).append(':').append(p.cls).append(':').append(p.count).append(';');
		a.set("inv.chest", b.toString());
	}

	static Piece find(List<Piece> v, int key) {
		for (Piece p : v)
			if (p.key == key)
				return p;
		return null;
	}

	/** Adds count of a catalogue item: consumables stack (key = id), equipment gets a new key. Returns the piece. */
	static Piece add(AccountFile a, Entry e, int cls, int count) throws IOException {
		synchronized (a) {
			List<Piece> v = pieces(a);
			Piece p = e.kind == 'e' ? null : find(v, e.id);
			if (p == null) {
				v.add(p = new Piece());
				p.id = e.id;
				p.cls = cls;
				p.key = e.kind == 'e' ? 1000 + a.getInt("inv.next", 0) : e.id;
				if (e.kind == 'e')
					a.set("inv.next", a.getInt("inv.next", 0) + 1);
			}
			p.count += count;
			save(a, v);
			return p;
		}
	}

	private static int[] wornKeys(AccountFile a, int cls) {
		int[] k = new int[5];
		String[] f = a.get("inv.worn." + cls, "0,0,0,0,0").split(",");
		for (int i = 0; i < 5; i++)
			k[i] = Integer.parseInt(f[i]);
		return k;
	}

	/** The item id that the account's chosen class wears in the slot, 0 for none. */
	static int wornId(AccountFile a, int slot) throws IOException {
		Piece p = find(pieces(a), wornKeys(a, a.getInt("class", 0))[slot]);
		return p == null ? 0 : p.id;
	}

	private static void unwear(AccountFile a, int key) throws IOException {
		for (int cls : classes()) {
			int[] k = wornKeys(a, cls);
			for (int i = 0; i < 5; i++)
				if (k[i] == key) {
					k[i] = 0;
					a.set("inv.worn." + cls, k[0] + "," + k[1] + "," + k[2] + "," + k[3] + "," + k[4]);
				}
		}
	}

	// ----- replies

	private static void item(Session.Payload d, Entry e, int cls, int key, int count) throws IOException {
		d.writeShort(e.id);
		d.writeByte(cls);
		d.writeByte(e.slot);
		d.writeBoolean(e.kind != 'e');
		d.writeInt(key);
		d.writeInt(count);
		sale(d, e);
		d.write(e.stats);
	}

	/** Name, text, prices and days, as the item shops (and the category shop's 52) show them. */
	static void sale(Session.Payload d, Entry e) throws IOException {
		d.writeUTF(e.name);
		d.writeUTF(e.desc);
		d.writeInt(e.xu);
		d.writeInt(e.luong);
		d.writeByte(e.days);
	}

	/** 37: a consumable's icon, a 16-px square in a colour of its own. */
	private static void icon(Session s, int id) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 2; y < 14; y++)
			for (int x = 2; x < 14; x++)
				img.setRGB(x, y, 0x40A0E0 ^ id * 0x3B5D17);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		Session.Payload d = new Session.Payload();
		d.writeShort(id);
		d.writeInt(png.size());
		png.writeTo(d);
		s.send(37, d);
	}

	/** 30: the chest (every piece); open = show it. */
	static void chest(Session s, boolean open) throws IOException {
		List<Piece> v = pieces(s.account());
		Session.Payload d = new Session.Payload();
		d.writeBoolean(open);
		d.writeShort(v.size());
		for (Piece p : v)
			item(d, p.entry(), p.cls, p.key, p.count);
		s.send(30, d);
		for (Piece p : v)
			if (p.entry().kind != 'e')
				icon(s, p.id);
	}

	/** 32 (equipment shop) or 33 (special items): the catalogue items of that kind sold for xu or luong. */
	private static void list(Session s, int cmd, char kind) throws IOException {
		Session.Payload d = new Session.Payload();
		List<Entry> es = CATALOGUE.values().stream().filter(e -> (e.kind == 'e') == (kind == 'e') && (e.xu >= 0 || e.luong >= 0)).collect(Collectors.toList());
		d.writeByte(es.size());
		for (Entry e : es)
			item(d, e, e.cls, 0, 1);
		s.send(cmd, d);
		if (kind != 'e')
			for (Entry e : es)
				icon(s, e.id);
	}

	/** 36: the item page, a line per piece. */
	private static void page(Session s) throws IOException {
		List<Piece> v = pieces(s.account());
		Session.Payload d = new Session.Payload();
		d.writeByte(v.size());
		for (Piece p : v)
			d.writeUTF(p.entry().name + " x" + p.count);
		s.send(36, d);
	}

	/** 34 for each other owned class (the character screen draws their sets), then for the account's class; then the chest. */
	static void worn(Session s) throws IOException {
		int cls = s.account().getInt("class", 0);
		for (String c : Menus.owned(s.account()))
			if (Integer.parseInt(c) != cls)
				wornSet(s, Integer.parseInt(c));
		wornSet(s, cls);
		chest(s, false);
	}

	/** 34: the worn set of a class: five (item id, piece key), base stats, level thresholds. */
	private static void wornSet(Session s, int cls) throws IOException {
		AccountFile a = s.account();
		List<Piece> v = pieces(a);
		Session.Payload d = new Session.Payload();
		d.writeByte(cls);
		for (int k : wornKeys(a, cls)) {
			Piece p = find(v, k);
			d.writeShort(p == null ? 0 : p.id);
			d.writeInt(p == null ? 0 : k);
		}
		for (int i = 0; i < 5; i++)
			d.writeShort(10);
		int[] levels = { 5000, 1000, 100, 0 };
		d.writeByte(levels.length);
		for (int l : levels)
			d.writeInt(l);
		s.send(34, d);
	}

	/** 30/31: wear the piece key (slot -1) or take off the slot. */
	private static void wear(Session s, int key, int slot) throws IOException {
		AccountFile a = s.account();
		int cls = a.getInt("class", 0);
		int[] k = wornKeys(a, cls);
		if (slot < 0) {
			Piece p = find(pieces(a), key);
			if (p == null || p.entry().kind != 'e' || p.cls != cls) {
				s.text(19, "Không mặc được món này.");
				return;
			}
			k[p.entry().slot] = key;
		} else if (slot < 5)
			k[slot] = 0;
		a.set("inv.worn." + cls, k[0] + "," + k[1] + "," + k[2] + "," + k[3] + "," + k[4]);
		worn(s);
	}

	/** -3: kind 1 buys count of item id with the currency (0 xu, 1 luong). */
	private static void buy(Session s, int kind, int currency, int id, int count) throws IOException {
		Entry e = CATALOGUE.get(id);
		int price = e == null ? -1 : currency == 0 ? e.xu : e.luong;
		if (kind != 1 || price < 0 || count < 1) {
			s.text(19, "Món này không bán bằng loại tiền đó.");
			return;
		}
		if (!s.pay(currency, price * count)) {
			s.text(19, "Không đủ tiền.");
			return;
		}
		Piece p = add(s.account(), e, e.cls, count);
		if (e.kind == 'e')
			chest(s, false);
		else
			count(s, p);
		s.text(19, "Đã mua " + count + " " + e.name + ".");
	}

	/** 111/2: a consumable's count now, and its icon. */
	private static void count(Session s, Piece p) throws IOException {
		Session.Payload d = sub111(2, -1);
		d.writeShort(p.id);
		d.writeInt(p.count);
		d.writeUTF(p.entry().name);
		d.writeUTF(p.entry().desc);
		s.send(111, d);
		icon(s, p.id);
	}

	/** 17 {0, n, (int id, int count)*n}: uses marked consumables. */
	private static void use(Session s, DataInputStream r) throws IOException {
		r.readByte();
		AccountFile a = s.account();
		StringBuilder used = new StringBuilder();
		for (int n = r.readUnsignedByte(); n > 0; n--) {
			int id = r.readInt(), count = r.readInt();
			Piece p;
			synchronized (a) {
				List<Piece> v = pieces(a);
				p = find(v, id);
				if (p == null || p.entry().kind == 'e' || count < 1 || count > p.count)
					continue;
				p.count -= count;
				save(a, v);
			}
			count(s, p);
			used.append(used.length() == 0 ? "" : ", ").append(count).append(' ').append(p.entry().name);
		}
		s.text(19, used.length() == 0 ? "Không dùng được." : "Đã dùng " + used + ".");
	}

	/** 7: the recipes of a recipe item (35), then their levels (111/22). */
	private static void recipe(Session s, int id) throws IOException {
		Entry e = CATALOGUE.get(id);
		if (e == null || e.recipes.isEmpty()) {
			s.text(19, "Không có công thức.");
			return;
		}
		String[] rs = e.recipes.split(";");
		Session.Payload d = new Session.Payload(), l = sub111(22, -1);
		d.writeByte(rs.length);
		l.writeByte(rs.length);
		for (String r : rs) {
			String[] f = r.split("/");
			d.writeByte(1);
			d.writeUTF(f[0]);
			d.writeByte(1);
			d.writeUTF("= " + f[1]);
			l.writeShort(Integer.parseInt(f[2]));
		}
		s.send(35, d);
		s.send(111, l);
	}

	// ----- gifts and the protection code (111/21, 113 ops 1-5)

	private static String code(Session s) throws IOException {
		return s.account().get("inv.code", null);
	}

	/** A piece that may be given or moved: equipment of the account. */
	private static Piece equipment(Session s, int key) throws IOException {
		Piece p = find(pieces(s.account()), key);
		return p != null && p.entry().kind == 'e' ? p : null;
	}

	/** op 1: the players online to give the piece to. */
	private static void friends(Session s, int key) throws IOException {
		Piece p = equipment(s, key);
		if (p == null) {
			result(s, 21, "Không tìm thấy món đồ.");
			return;
		}
		Session.Payload d = sub111(21, 1);
		d.writeInt(key);
		d.writeUTF(p.entry().name);
		List<String> names = new ArrayList<String>();
		for (int id = 1; s.server().name(id) != null; id++)
			if (!s.server().name(id).equals(s.user()) && s.server().online(s.server().name(id)) != null)
				names.add(s.server().name(id));
		d.writeByte(names.size());
		for (String n : names) {
			d.writeInt(s.server().id(n));
			d.writeUTF(n);
		}
		s.send(111, d);
	}

	/** op 2: offers the piece to player id after checking the protection code. */
	private static void offer(Session s, int key, int to, String code) throws IOException {
		String name = s.server().name(to);
		Session other = name == null ? null : s.server().online(name);
		Piece p = equipment(s, key);
		if (code(s) == null || !code(s).equals(code))
			result(s, 21, "Sai mã bảo vệ.");
		else if (other == null || other == s)
			result(s, 21, "Không có người chơi này đang trực tuyến.");
		else if (p == null)
			result(s, 21, "Không tìm thấy món đồ.");
		else {
			int id = NEXT_OFFER.incrementAndGet();
			OFFERS.put(id, new Object[] { s.user(), key, name });
			Session.Payload d = sub111(21, 2);
			d.writeInt(id);
			d.writeUTF(s.user());
			d.writeUTF(p.entry().name);
			d.writeUTF("");
			other.send(111, d);
			result(s, 21, "Đã gửi lời tặng, chờ " + name + " trả lời.");
		}
	}

	/** op 3: the receiver's answer; yes moves the piece from the giver's account to the receiver's. */
	private static void answer(Session s, int id, boolean yes) throws IOException {
		Object[] o = OFFERS.remove(id);
		if (o == null || !s.user().equals(o[2]))
			return;
		Session giver = s.server().online((String) o[0]);
		String text = "Món đồ không còn.";
		AccountFile a = s.server().state((String) o[0]);
		if (!yes)
			text = s.user() + " đã từ chối món quà.";
		else
			synchronized (a) {
				List<Piece> v = pieces(a);
				Piece p = find(v, (Integer) o[1]);
				if (p != null) {
					v.remove(p);
					save(a, v);
					unwear(a, p.key);
					add(s.account(), p.entry(), p.cls, 1);
					text = s.user() + " đã nhận " + p.entry().name + ".";
				}
			}
		result(s, 21, text);
		chest(s, false);
		if (giver != null) {
			result(giver, 21, text);
			worn(giver);
		}
	}

	/** op 5: sets the code; a code already set must be given as the old one. */
	private static void setCode(Session s, String old, String code) throws IOException {
		if (code(s) != null && !code(s).equals(old)) {
			result(s, 21, "Sai mã bảo vệ.");
			return;
		}
		s.account().set("inv.code", code);
		result(s, 21, "Đã lưu mã bảo vệ.");
	}

	// ----- transfer to another class of the account (111/73, 113 ops 60-61)

	private static void cards(Session s) throws IOException {
		Session.Payload d = sub111(73, 2);
		d.writeInt(s.account().getInt("inv.cards", CARDS));
		d.writeBoolean(true);
		s.send(111, d);
	}

	/** op 60: the owned classes other than the piece's, by their character-screen names. */
	private static void targets(Session s, int key) throws IOException {
		Piece p = equipment(s, key);
		if (p == null) {
			result(s, 73, "Không tìm thấy món đồ.");
			return;
		}
		Session.Payload d = sub111(73, 1);
		d.writeInt(key);
		d.writeUTF(p.entry().name);
		d.writeInt(s.account().getInt("inv.cards", CARDS));
		List<Integer> to = Menus.owned(s.account()).stream().map(Integer::valueOf).filter(c -> c != p.cls).collect(Collectors.toList());
		d.writeByte(to.size());
		for (int c : to) {
			d.writeByte(c);
			d.writeUTF(Menus.className(c));
		}
		s.send(111, d);
	}

	/** op 61: moves the piece to class cls for one card. */
	private static void transfer(Session s, int key, int cls) throws IOException {
		AccountFile a = s.account();
		int cards = a.getInt("inv.cards", CARDS);
		String text;
		synchronized (a) {
			List<Piece> v = pieces(a);
			Piece p = find(v, key);
			if (p == null || p.entry().kind != 'e' || !Menus.owned(a).contains(String.valueOf(cls)))
				text = "Không chuyển được món này.";
			else if (cards < 1)
				text = "Hết thẻ chuyển đổi.";
			else {
				p.cls = cls;
				save(a, v);
				unwear(a, key);
				a.set("inv.cards", cards - 1);
				text = "Đã chuyển " + p.entry().name + " sang " + Menus.className(cls) + ".";
			}
		}
		cards(s);
		result(s, 73, text);
		worn(s);
	}
}
