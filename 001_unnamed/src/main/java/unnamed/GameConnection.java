package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * The connection to the game server: the socket, its streams, the send queue and the state
 * flags. ConnectTask and SendQueue reach the private parts through the static accessors.
 */
public final class GameConnection {
	private static GameConnection instance;
	/** Set when an attempt is given up; that attempt then reports no failure. */
	public static boolean cancelled;
	/** The dispatcher that hears connect results and incoming messages. */
	public ConfigStore handler;
	public boolean connecting;
	public boolean connected;
	/** The send queue writes only while this is true. */
	public boolean sendEnabled;
	DataInputStream input;
	Thread readThread;
	private SocketConnection socket;
	private DataOutputStream output;
	private final SendQueue queue = new SendQueue(this);

	public static GameConnection getInstance() {
		if (instance == null) instance = new GameConnection();
		return instance;
	}

	/** A new attempt to TerrainMidlet.server and port, run by a ConnectTask in its own thread. */
	public void connect() {
		// TODO(net)
	}

	/** Queues the message; the send thread writes it later. */
	public void send(Message m) {
		// TODO(net)
	}

	public void close() {
		// TODO(net)
	}

	static void setSocket(GameConnection c, SocketConnection s) {
		c.socket = s;
	}

	static SocketConnection getSocket(GameConnection c) {
		return c.socket;
	}

	static void setOutput(GameConnection c, DataOutputStream out) {
		c.output = out;
	}

	static SendQueue getSendQueue(GameConnection c) {
		return c.queue;
	}

	/** Writes one framed message to the socket and flushes. */
	static void writeMessage(GameConnection c, Message m) throws IOException {
		// TODO(net)
	}
}
