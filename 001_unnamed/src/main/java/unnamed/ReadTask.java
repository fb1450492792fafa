package unnamed;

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
		// TODO(net)
	}
}
