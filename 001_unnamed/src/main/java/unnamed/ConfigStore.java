package unnamed;

/**
 * The message dispatcher (despite its name): it hears the connection's results and turns each
 * incoming Message into ServerListener calls, after ThachDauFx.msg has had its look.
 */
public final class ConfigStore {
	private static ConfigStore instance;
	private ServerListener listener;

	public static ConfigStore getInstance() {
		if (instance == null) instance = new ConfigStore();
		return instance;
	}

	public void setListener(ServerListener listener) {
		this.listener = listener;
	}

	public void onConnectOK() {
		// TODO(net)
	}

	/** Ends in the listener's onConnectionError. */
	public void onConnectionFail() {
		// TODO(net)
	}
}
