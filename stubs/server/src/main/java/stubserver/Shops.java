/* The stand-in server's battle-item shop, gift codes, server prompts and console lines (see GameServer). */
package stubserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Battle items (shops-items.txt: type, xu, luong) and their owned counts per account ("shops.n"
 * + type), bought with 0x48 (answered by 27 money and 111/16 count); gift codes (shops-codes.txt: code, xu, luong) given once per account
 * ("shops.codes"); the answer to a server question (10); prompts typed on the console.
 */
public final class Shops {
	private static final List<int[]> ITEMS = new ArrayList<int[]>();
	private static final List<String[]> CATEGORY = read("/shops-category.txt", 5);
	private static final Map<String, int[]> CODES = new LinkedHashMap<String, int[]>();
	private static final Set<Session> ONLINE = Collections.newSetFromMap(new WeakHashMap<Session, Boolean>());

	static {
		for (String[] f : read("/shops-items.txt", 0))
			ITEMS.add(new int[] { Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
		for (String[] f : read("/shops-codes.txt", 0))
			CODES.put(f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
	}

	/** The lines of a data file, split at blanks into at most limit fields (0: all). */
	private static List<String[]> read(String file, int limit) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(Shops.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;)
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					rows.add(line.trim().split("\\s+", limit));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	private Shops() {
	}

	/** After log-in: the item types below 36 (50), the extra ones (111/50), all prices (111/27), then the owned counts and money (51). */
	static void afterRecord(Session s) throws IOException {
		synchronized (ONLINE) {
			ONLINE.add(s);
		}
		Session.Payload d = new Session.Payload();
		Session.Payload x = new Session.Payload(), p = new Session.Payload();
		d.writeByte(Math.min(36, ITEMS.size()));
		x.writeByte(50); // 111/50: the extra types from 36 on, rank 1 to 99
		x.writeByte(Math.max(0, ITEMS.size() - 36));
		p.writeByte(27);
		p.writeByte(ITEMS.size());
		for (int[] i : ITEMS) {
			if (i[0] < 36)
				d.writeByte(i[0]);
			else {
				x.writeByte(i[0]);
				x.writeUTF("");
				x.writeUTF("");
				x.writeInt(0);
				x.writeInt(1);
				x.writeInt(99);
			}
			p.writeByte(0); // not hidden
			p.writeInt(i[1]);
			p.writeInt(i[2]);
		}
		s.send(50, d);
		s.send(111, x);
		s.send(111, p);
		List<Integer> types = new ArrayList<Integer>();
		for (int[] i : ITEMS)
			if (i[0] > 1) // 0 and 1 are always full
				types.add(i[0]);
		state(s, types);
	}

	/** 51: count, the types, their owned counts, xu, luong. */
	private static void state(Session s, List<Integer> types) throws IOException {
		AccountFile a = s.account();
		Session.Payload d = new Session.Payload();
		d.writeByte(types.size());
		for (int t : types)
			d.writeByte(t);
		for (int t : types)
			d.writeByte(a.getInt("shops.n" + t, 0));
		d.writeInt(a.getInt("xu", Session.START_XU));
		d.writeInt(a.getInt("luong", Session.START_LUONG));
		s.send(51, d);
	}

	/** A logged-in request of this part; false when it is not one. */
	static boolean handle(Session s, byte cmd, DataInputStream r) throws IOException {
		switch (cmd) {
		case 0x48: { // currency, type, count (or 0 and an int count)
			int currency = r.readByte(), type = r.readByte(), n = r.readByte();
			if (r.available() >= 4)
				n = r.readInt();
			int[] item = type >= 0 && type < ITEMS.size() ? ITEMS.get(type) : null;
			String key = "shops.n" + type;
			if (item == null || type < 2 || n < 1 || item[1 + currency] < 0 || s.account().getInt(key, 0) + n > 99)
				s.text(23, "Không mua được vật phẩm này.");
			else if (!s.pay(currency, item[1 + currency] * n))
				s.text(23, "Không đủ tiền.");
			else {
				s.account().set(key, s.account().getInt(key, 0) + n);
				Session.Payload d = new Session.Payload();
				d.writeByte(16); // 111/16: one owned count
				d.writeByte(1);
				d.writeByte(type);
				d.writeInt(s.account().getInt(key, 0));
				s.send(111, d);
				s.text(18, "Đã mua " + n + " vật phẩm.");
			}
			return true;
		}
		case 8: { // gift code: a, code, b
			r.readUTF();
			String code = r.readUTF().trim().toUpperCase();
			AccountFile a = s.account();
			String used = "," + a.get("shops.codes", "") + ",";
			int[] gift = CODES.get(code);
			if (gift == null)
				s.text(23, "Mã quà tặng không đúng.");
			else if (used.contains("," + code + ","))
				s.text(23, "Mã quà tặng đã được dùng.");
			else {
				a.set("shops.codes", used.substring(1) + code);
				a.set("xu", a.getInt("xu", Session.START_XU) + gift[0]);
				a.set("luong", a.getInt("luong", Session.START_LUONG) + gift[1]);
				s.sendMoney();
				s.text(19, "Nhận quà: " + gift[0] + " xu, " + gift[1] + " lượng.");
			}
			return true;
		}
		case 25: { // the category shop (kind, a, b): catalogue items, bought as the other item shops' (-3)
			Session.Payload d = new Session.Payload();
			d.writeByte(CATEGORY.size());
			for (String[] f : CATEGORY) {
				Inventory.Entry e = Inventory.CATALOGUE.get(Integer.parseInt(f[0]));
				d.writeShort(e.id);
				Inventory.sale(d, e);
			}
			s.send(52, d);
			return true;
		}
		case 10: { // OK to a server question: kind, source
			int kind = r.readByte();
			String source = r.readUTF();
			System.out.println("[shops] " + s.user() + " answered " + kind + ": " + source);
			s.text(19, "Đã nhận trả lời: " + source);
			return true;
		}
		}
		return false;
	}

	/**
	 * One console line, sent to every logged-in session: "status|message|error|confirm text",
	 * "download url", "sms number text", "smsconfirm number text", "retry", "expire" (log in again).
	 */
	public static void line(GameServer server, String line) throws IOException {
		String[] w = line.trim().split(" ", 3);
		String rest = line.trim().indexOf(' ') < 0 ? "" : line.trim().substring(line.trim().indexOf(' ') + 1);
		Session.Payload d = new Session.Payload();
		int cmd = "status".equals(w[0]) ? 18 : "message".equals(w[0]) ? 19 : "error".equals(w[0]) ? 23
				: "retry".equals(w[0]) ? 3 : "expire".equals(w[0]) ? 4 : -1;
		if (cmd > 4)
			d.writeUTF(rest);
		else if (cmd > 0) {
			// retry and expire have no fields
		}
		else if ("confirm".equals(w[0])) {
			cmd = 21;
			d.writeUTF(rest);
			d.writeUTF("@username");
			d.writeByte(0);
		} else if ("download".equals(w[0])) {
			cmd = 20;
			d.writeUTF("Có bản mới.");
			d.writeUTF(rest);
		} else if (("sms".equals(w[0]) || "smsconfirm".equals(w[0])) && w.length == 3) {
			cmd = "sms".equals(w[0]) ? 10 : 9;
			d.writeUTF(w[2]);
			if (cmd == 9)
				d.writeBoolean(true);
			d.writeUTF(w[1]);
		} else {
			System.out.println("[shops] status|message|error|confirm <text>, download <url>, sms|smsconfirm <number> <text>, retry, expire");
			return;
		}
		List<Session> to;
		synchronized (ONLINE) {
			to = new ArrayList<Session>(ONLINE);
		}
		for (Session s : to)
			if (s.server() == server && s.user() != null)
				try {
					s.send(cmd, d);
				} catch (IOException e) {
					// that connection is gone
				}
	}
}
