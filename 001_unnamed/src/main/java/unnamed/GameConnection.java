package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import selnoVo.TerrainMidlet;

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
	/** Read by the other threads of the connection, hence volatile. */
	public volatile boolean connecting;
	public volatile boolean connected;
	/** The send queue writes only while this is true. */
	public volatile boolean sendEnabled;
	DataInputStream input;
	Thread readThread;
	private SocketConnection socket;
	private DataOutputStream output;
	/** The attempt that owns the connection; the tasks of an older attempt stop when it changes. */
	ConnectTask attempt;
	/** One per attempt, so an older send thread never writes on a newer socket. */
	private SendQueue queue = new SendQueue(this);

	public static GameConnection getInstance() {
		if (instance == null) instance = new GameConnection();
		return instance;
	}

	/** A new attempt to TerrainMidlet.server and port, run by a ConnectTask in its own thread. */
	public void connect() {
		close();
		connecting = true;
		queue = new SendQueue(this);
		attempt = new ConnectTask(this, TerrainMidlet.server, TerrainMidlet.port);
		new Thread(attempt).start();
	}

	/** Queues the message; the send thread writes it later. */
	public void send(Message m) {
		queue.post(m);
	}

	/** Ends the send and read loops and closes the streams and the socket. */
	public void close() {
		connected = connecting = sendEnabled = false;
		try {
			if (output != null) output.close();
		} catch (IOException e) {
		}
		try {
			if (input != null) input.close();
		} catch (IOException e) {
		}
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
		output = null;
		input = null;
		socket = null;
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
		m.write(c.output);
	}
}
