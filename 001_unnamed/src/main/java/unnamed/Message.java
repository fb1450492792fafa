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

	public void close() {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
		}
	}
}
