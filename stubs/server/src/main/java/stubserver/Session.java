/* One client connection of the stand-in game server: frames in, frames out (see GameServer). */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import unnamed.MaHoaHM;

/**
 * Frame: i8 command; i32 length; raw[length] payload, both ways. Commands as the client's
 * Messenger (sends) and ConfigStore (receives) number them.
 */
final class Session implements Runnable {
	private static final String NOT_HERE = "Máy chủ thử chưa có chức năng này.";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** A new account's money. */
	static final int START_XU = 1000, START_LUONG = 20;

	private final GameServer server;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	/** The account that passed the password and awaits (or passed) the image check. */
	private String user;
	/** Set once the image check has passed: the account is logged in. */
	private boolean loggedIn;
	/** The image check in progress: its id, time, server key pair, rand, session key, code. */
	private long cid, time;
	private byte[] secret, pub, rand, key;
	private String code;
	private int imgW, imgH;

	Session(GameServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			while (true) {
				byte cmd = in.readByte();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				handle(cmd, new DataInputStream(new ByteArrayInputStream(payload)));
			}
		} catch (IOException e) {
			// end of stream or closed: the connection is over
		} finally {
			close();
			server.ended(this);
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	private void handle(byte cmd, DataInputStream r) throws IOException {
		switch (cmd) {
		case -27: // handshake: the answer lets the client's send queue start
			send(-27, new Payload());
			break;
		case 1:
			login(r.readUTF(), r.readUTF());
			break;
		case 2: // log out: forget the log-in; the client closes the socket
			user = null;
			loggedIn = false;
			key = null;
			break;
		case 3: // keep-alive
			break;
		case 0x79:
			register(r.readUTF(), r.readUTF());
			break;
		case 113:
			extension(r.readByte(), r);
			break;
		case 4: // chat: the battle's while in one, else the room's (area)
			if (Battle.of(this) != null) {
				Battle.chat(this, r.readUTF());
				break;
			}
		default: // every other request: a plain "not here" so no waiting screen stays open
			if (!loggedIn || !area(cmd, r))
				text(19, NOT_HERE);
		}
	}

	private void register(String name, String password) throws IOException {
		if (server.register(name, password))
			text(2, "Đăng ký thành công, hãy đăng nhập.");
		else
			text(2, "Tên tài khoản đã có người dùng.");
	}

	private void login(String name, String password) throws IOException {
		String known = server.password(name);
		if (known == null) {
			text(2, "Tài khoản không tồn tại.");
			return;
		}
		if (!known.equals(password)) {
			text(2, "Sai mật khẩu.");
			return;
		}
		user = name;
		time = System.currentTimeMillis();
		startCheck();
	}

	/**
	 * 111/40: a new image check session with its own key pair, and the seconds left of the check
	 * that started at time. The client answers with 113/40.
	 */
	private void startCheck() throws IOException {
		cid = RANDOM.nextLong();
		secret = new byte[32];
		RANDOM.nextBytes(secret);
		pub = MaHoaHM.x25519Goc(secret);
		rand = new byte[16];
		RANDOM.nextBytes(rand);
		key = null;
		Payload d = new Payload();
		d.writeByte(40);
		d.writeByte(1); // version
		d.writeLong(cid);
		d.writeLong(time);
		d.write(pub);
		d.writeShort(120 - (int) ((System.currentTimeMillis() - time) / 1000L)); // seconds
		d.writeByte(0); // digits only
		d.writeByte(Captcha.LENGTH);
		d.writeByte(Captcha.LENGTH);
		d.writeUTF("Xác nhận");
		d.writeUTF("Nhập các số trong ảnh.");
		d.writeUTF("Còn {s} giây");
		d.writeUTF("OK");
		d.writeUTF("Đổi ảnh");
		d.writeByte(rand.length);
		d.write(rand);
		d.writeByte(0); // flags
		send(111, d);
	}

	private void extension(byte sub, DataInputStream r) throws IOException {
		switch (sub) {
		case 40: // the client's key and image size: the session key, then the first image
			if (user == null || r.readLong() != cid)
				return;
			byte[] clientEph = new byte[32];
			r.readFully(clientEph);
			imgW = r.readShort();
			imgH = r.readShort();
			byte[] shared = MaHoaHM.x25519(secret, clientEph);
			key = MaHoaHM.khoa(shared, MaHoaHM.cidThoiGian(cid, time), pub, clientEph, rand, 0);
			sendImage();
			break;
		case 41: // the answer
			if (key == null || r.readLong() != cid)
				return;
			byte[] answer = new byte[r.readUnsignedByte()];
			r.readFully(answer);
			MaHoaHM.chacha20(key, MaHoaHM.nonce(key, 2), 0, answer, 0, answer.length);
			boolean right = new String(answer, StandardCharsets.UTF_8).equals(code);
			key = null;
			answered(right);
			break;
		case 42: // a new image, under a new session key (111/40) so that no two images share a key stream
			if (key != null && r.readLong() == cid)
				startCheck();
			break;
		case 90: // skin pack chunk
			Extras.chunk(this, r.readShort(), r.readInt());
			break;
		default: // gifts, transfers (Inventory), 52, 85
			if (loggedIn)
				areaExtension(sub, r);
		}
	}

	/** A logged-in request that handle() has no case for; true when one of the areas took it. */
	private boolean area(byte cmd, DataInputStream r) throws IOException {
		return Battle.handle(this, cmd, r) || Rooms.handle(this, cmd, r) || Shops.handle(this, cmd, r) || Inventory.handle(this, cmd, r)
				|| Menus.handle(this, cmd, r);
	}

	/** A logged-in 113 request that extension() has no case for. */
	private void areaExtension(byte sub, DataInputStream r) throws IOException {
		Rooms.extension(this, sub, r);
		Battle.extension(this, sub, r);
		Inventory.extension(this, sub, r);
	}

	/** After the image check passed, before the character record (1) that opens the main menu. */
	private void beforeRecord() throws IOException {
		Menus.beforeRecord(this);
	}

	/** After the character record. */
	private void afterRecord() throws IOException {
		Shops.afterRecord(this);
		Inventory.afterRecord(this);
		Menus.afterRecord(this);
		Extras.afterRecord(this);
	}

	/** 111/42: a new random code drawn as a PNG, encrypted with the session key. */
	private void sendImage() throws IOException {
		code = Captcha.code(RANDOM);
		server.drew(code);
		byte[] png = Captcha.png(code, imgW, imgH, RANDOM);
		MaHoaHM.chacha20(key, MaHoaHM.nonce(key, 1), 0, png, 0, png.length);
		Payload d = new Payload();
		d.writeByte(42);
		d.writeLong(cid);
		d.writeInt(png.length);
		d.write(png);
		send(111, d);
	}

	/** 111/43, then for a right answer the character record (1) that ends the log-in. */
	private void answered(boolean right) throws IOException {
		Payload d = new Payload();
		d.writeByte(43);
		d.writeByte(right ? 1 : 0);
		d.writeUTF(right ? "" : "Mã xác nhận sai, hãy đăng nhập lại.");
		send(111, d);
		if (!right) {
			user = null;
			return;
		}
		loggedIn = true;
		beforeRecord();
		AccountFile a = account();
		Payload e = new Payload();
		e.writeInt(server.id(user));
		e.writeUTF(user);
		e.writeByte(a.getInt("class", 0));
		e.writeInt(a.getInt("level", 1));
		e.writeInt(a.getInt("xu", START_XU));
		e.writeInt(a.getInt("luong", START_LUONG));
		e.writeShort(a.getInt("frame", 0)); // the group, whose room the menu's join row enters
		send(1, e);
		afterRecord();
	}

	/** The logged-in account's name, or null. */
	String user() {
		return loggedIn ? user : null;
	}

	GameServer server() {
		return server;
	}

	/** The logged-in account's state. */
	AccountFile account() throws IOException {
		return server.state(user);
	}

	/** 27: the account's money now, for the menu's money line. */
	void sendMoney() throws IOException {
		AccountFile a = account();
		Payload d = new Payload();
		d.writeInt(a.getInt("xu", START_XU));
		d.writeInt(a.getInt("luong", START_LUONG));
		send(27, d);
	}

	/** Takes the price off the money of the given currency (0 = xu, 1 = luong) and sends 27; false, with nothing taken, when it is short. */
	boolean pay(int currency, int price) throws IOException {
		AccountFile a = account();
		synchronized (a) {
			String key = currency == 0 ? "xu" : "luong";
			int has = a.getInt(key, currency == 0 ? START_XU : START_LUONG);
			if (price < 0 || has < price)
				return false;
			a.set(key, has - price);
		}
		sendMoney();
		return true;
	}

	/** A message of one text. */
	void text(int cmd, String text) throws IOException {
		Payload d = new Payload();
		d.writeUTF(text);
		send(cmd, d);
	}

	void send(int cmd, Payload payload) throws IOException {
		synchronized (out) {
			out.writeByte(cmd);
			out.writeInt(payload.size());
			payload.bytes().writeTo(out);
			out.flush();
		}
	}

	/** A payload being written. */
	static final class Payload extends DataOutputStream {
		Payload() {
			super(new ByteArrayOutputStream());
		}

		ByteArrayOutputStream bytes() {
			return (ByteArrayOutputStream) out;
		}
	}
}
