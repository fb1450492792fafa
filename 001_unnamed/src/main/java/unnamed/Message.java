package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One protocol message: a command byte and its payload. An outgoing message is written through
 * stream(); close() keeps the bytes, because the send queue writes them later. An incoming
 * message is read through reader(), which covers exactly its payload.
 */
public final class Message {
	public final byte command;
	private byte[] payload;
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;
	private DataInputStream in;

	public Message(byte command) {
		this.command = command;
	}

	public Message(byte command, byte[] payload) {
		this.command = command;
		this.payload = payload;
	}

	/** The same stream on every call. */
	public DataOutputStream stream() {
		if (out == null) out = new DataOutputStream(bytes = new ByteArrayOutputStream());
		return out;
	}

	/** The written bytes of an outgoing message, or the received ones of an incoming message. */
	public byte[] payload() {
		if (bytes != null) return bytes.toByteArray();
		return payload == null ? new byte[0] : payload;
	}

	/** The same stream on every call; it supports mark/reset and available(). */
	public DataInputStream reader() {
		if (in == null) in = new DataInputStream(new ByteArrayInputStream(payload()));
		return in;
	}

	/** Frames it on the socket: the command byte, the payload length as an int, the payload. */
	public void write(DataOutputStream out) throws IOException {
		byte[] p = payload();
		out.writeByte(command);
		out.writeInt(p.length);
		out.write(p);
		out.flush();
	}

	/** Reads one whole frame written by write. */
	public static Message read(DataInputStream in) throws IOException {
		byte command = in.readByte();
		byte[] p = new byte[in.readInt()];
		in.readFully(p);
		return new Message(command, p);
	}

	public void close() {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
		}
	}
}
