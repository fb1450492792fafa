package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/** Small helpers of the connection: ra = the output stream, cho = wait, them = add to the queue. */
final class MangGoi {
	private MangGoi() {
	}

	static DataOutputStream ra(SocketConnection sc) throws IOException {
		return sc.openDataOutputStream();
	}

	static void cho(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	static void them(SendQueue q, Message m) {
		q.enqueue(m);
	}
}
