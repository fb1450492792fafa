package unnamed;

/**
 * Runs beside each connect attempt (ConnectTask): gives the attempt up when it takes longer than
 * TIMEOUT ms, then keeps the connection alive with a message every PERIOD ms.
 */
final class KeepAliveTask implements Runnable {
	static final long TIMEOUT = 15000, PERIOD = 30000;
	private final ConnectTask task;

	KeepAliveTask(ConnectTask task) {
		this.task = task;
	}

	public void run() {
		GameConnection c = task.owner;
		long t = System.currentTimeMillis();
		try {
			while (c.connecting && c.attempt == task) {
				if (System.currentTimeMillis() - t > TIMEOUT) {
					// The cancelled attempt then reports nothing itself.
					GameConnection.cancelled = true;
					c.close();
					c.handler.onConnectionFail();
					return;
				}
				MangGoi.cho(100);
			}
			t = System.currentTimeMillis();
			while (c.connected && c.attempt == task) {
				if (System.currentTimeMillis() - t > PERIOD) {
					Messenger.getInstance().keepAlive();
					t = System.currentTimeMillis();
				}
				MangGoi.cho(100);
			}
		} catch (InterruptedException e) {
		}
	}
}
