package unnamed;

import java.io.DataInputStream;

/**
 * The read loop of a connection: reads whole frames from GameConnection.input and hands each one
 * as a Message to the dispatcher; at the end of the stream it closes and reports the loss.
 */
final class ReadTask implements Runnable {
	private final GameConnection owner;

	ReadTask(GameConnection owner) {
		this.owner = owner;
	}

	public void run() {
		DataInputStream in = owner.input;
		try {
			while (true) owner.handler.onMessage(Message.read(in));
		} catch (Exception e) {
			// A stream closed by close() or by a newer attempt is no loss.
			if (owner.input == in && owner.connected) {
				owner.close();
				owner.handler.onConnectionLost();
			}
		}
	}
}
