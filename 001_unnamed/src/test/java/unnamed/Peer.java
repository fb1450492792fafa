package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second player for tests that need two: a plain socket client of the stand-in server that
 * speaks the client's frames (command byte, length, payload), registers, logs in and passes the
 * image check with the code the server drew; then sends requests and reads the replies in order.
 */
final class Peer implements AutoCloseable {
	/** One message from the server: its command and payload. */
	static final class In {
		final int command;
		final DataInputStream data;
		final byte[] bytes;

		In(int command, byte[] bytes) {
			this.command = command;
			this.bytes = bytes;
			data = new DataInputStream(new ByteArrayInputStream(bytes));
		}
	}

	private static int made;
	final String name;
	final int id;
	private final Socket socket;
	private final DataOutputStream out;
	private final BlockingQueue<In> inbox = new LinkedBlockingQueue<In>();

	/** A new account, logged in: the character record (1) has come. */
	Peer() throws Exception {
		Emu.start();
		name = "peer" + (++made);
		socket = new Socket("127.0.0.1", Emu.server.port());
		out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(this::read, "peer " + name);
		reader.setDaemon(true);
		reader.start();
		send(-27);
		next(-27);
		send(0x79, name, "pw", "dk2");
		next(2);
		send(1, name, "pw");
		In check = next(111);
		check.data.readByte(); // 40
		check.data.readByte(); // version
		long cid = check.data.readLong(), time = check.data.readLong();
		byte[] pub = new byte[32];
		check.data.readFully(pub);
		check.data.skipBytes(5);
		for (int i = 0; i < 5; i++)
			check.data.readUTF();
		byte[] rand = new byte[check.data.readUnsignedByte()];
		check.data.readFully(rand);
		byte[] secret = new byte[32];
		new SecureRandom().nextBytes(secret);
		byte[] eph = MaHoaHM.x25519Goc(secret);
		byte[] key = MaHoaHM.khoa(MaHoaHM.x25519(secret, pub), MaHoaHM.cidThoiGian(cid, time), pub, eph, rand, 0);
		send(113, (byte) 40, cid, eph, (short) 100, (short) 40, (short) 240, (short) 320);
		next(111);
		byte[] code = Emu.server.lastCode().getBytes(StandardCharsets.UTF_8);
		MaHoaHM.chacha20(key, MaHoaHM.nonce(key, 2), 0, code, 0, code.length);
		send(113, (byte) 41, cid, (byte) code.length, code);
		In record = next(1);
		id = record.data.readInt();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int cmd = in.readByte();
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				inbox.add(new In(cmd, b));
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Sends a frame: String as UTF, Integer, Long, Short, Byte, Boolean, byte[] raw. */
	void send(int command, Object... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (Object f : fields) {
			if (f instanceof String) d.writeUTF((String) f);
			else if (f instanceof Integer) d.writeInt((Integer) f);
			else if (f instanceof Long) d.writeLong((Long) f);
			else if (f instanceof Short) d.writeShort((Short) f);
			else if (f instanceof Byte) d.writeByte((Byte) f);
			else if (f instanceof Boolean) d.writeBoolean((Boolean) f);
			else d.write((byte[]) f);
		}
		synchronized (out) {
			out.writeByte(command);
			out.writeInt(b.size());
			b.writeTo(out);
			out.flush();
		}
	}

	/** The next message of that command (others before it are dropped); fails after 10 s. */
	In next(int command) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			In m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (m == null)
				throw new AssertionError(name + ": no message " + command);
			if (m.command == command)
				return m;
		}
	}

	/** The next 111 message of that sub-command, its data after the sub byte. */
	DataInputStream next111(int sub) throws Exception {
		while (true) {
			In m = next(111);
			if (m.data.readByte() == sub)
				return m.data;
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
