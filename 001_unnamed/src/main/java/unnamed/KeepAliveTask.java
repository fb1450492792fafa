package unnamed;

/** Runs beside each connect attempt (ConnectTask): watches it and keeps the connection alive. */
final class KeepAliveTask implements Runnable {
	private final ConnectTask task;

	KeepAliveTask(ConnectTask task) {
		this.task = task;
	}

	public void run() {
		// TODO(net)
	}
}
