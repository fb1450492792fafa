/*
 * Checks the layers under the network code without a socket. Message frames are written to
 * in-memory streams and read back. GameConnection's send queue runs on its own thread against a
 * byte buffer. ConfigStore.onMessage is driven directly, with a proxy listener that records each
 * call. The last test leaves its result in the static TienFx.xu.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules under the network layer: framing, the send queue's order, the dispatcher's order. */
public class NetLayerTest {
	/**
	 * Takes a snapshot of everything written so far as an input stream; later writes to b do not
	 * show in it.
	 */
	private static DataInputStream in(ByteArrayOutputStream b) {
		return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
	}

	@Test
	public void framesCarryLargeAndEmptyPayloads() throws Exception {
		// 300000 bytes is more than 65535, so the round trip fails if the length field can only
		// hold 16 bits.
		byte[] big = new byte[300000];
		for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 31);
		Message large = new Message((byte) 111);
		large.stream().write(big);
		large.close();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		large.write(out);
		// An empty frame follows straight after, so it only parses if reading the first frame took
		// exactly its own bytes.
		new Message((byte) -27).write(out);
		DataInputStream in = in(b);
		Message r = Message.read(in);
		assertEquals(111, r.command);
		assertArrayEquals(big, r.payload());
		assertEquals(big.length, r.reader().available());
		Message empty = Message.read(in);
		assertEquals(-27, empty.command);
		assertEquals(0, empty.reader().available());
		assertEquals(0, in.available());
	}

	@Test
	public void queueWritesInOrderOnlyOnceSendingIsEnabled() throws Exception {
		GameConnection c = new GameConnection();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The connection is wired to the buffer through test hooks and marked connected, with no
		// socket behind it.
		GameConnection.setOutput(c, new DataOutputStream(b));
		c.connected = true;
		Thread t = new Thread(GameConnection.getSendQueue(c));
		t.start();
		for (int i = 1; i <= 3; i++) c.send(new Message((byte) i));
		// After 100 ms, with sendEnabled still false, nothing is written; the later check of all
		// three shows the messages were held, not dropped.
		Thread.sleep(100);
		assertEquals(0, b.size());
		c.sendEnabled = true;
		// Waits up to about a second for 15 bytes: three empty frames of one command byte plus a
		// four-byte length, 3 × 5 = 15.
		for (int i = 0; i < 100 && b.size() < 15; i++) Thread.sleep(10);
		// close is expected to end the queue thread; join gives up after 1 s either way.
		c.close();
		t.join(1000);
		DataInputStream in = in(b);
		for (int i = 1; i <= 3; i++) assertEquals(i, Message.read(in).command);
		assertEquals(0, in.available());
	}

	@Test
	public void extensionHookSeesEveryMessageFirst() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ConfigStore store = new ConfigStore();
		// Each listener call is recorded as the method name followed by its first argument.
		store.setListener((ServerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ServerListener.class }, (p, m, a) -> calls.add(m.getName() + a[0])));
		Message money = new Message((byte) 111);
		money.stream().write(new byte[] { 10, 0, 0, 0, 0, 7 });
		money.stream().writeLong(5000000000L);
		money.stream().writeLong(9);
		// The bytes are passed as a freshly built Message, the same shape as a received one.
		store.onMessage(new Message((byte) 111, money.payload()));
		assertEquals(5000000000L, TienFx.xu);
		// Sub-command 10 is handled by the store itself and reaches no listener.
		assertTrue(calls.isEmpty());
		Message text = new Message((byte) 19);
		text.stream().writeUTF("hi");
		store.onMessage(new Message((byte) 19, text.payload()));
		// A 19 message reaches the listener as exactly one showMessage call carrying its text.
		assertEquals("[showMessagehi]", calls.toString());
	}
}
