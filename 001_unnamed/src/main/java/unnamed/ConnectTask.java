/*
 * Runs one connection attempt for a GameConnection. It starts a KeepAliveTask thread and opens the
 * socket, then sets the output and input streams, starts the send queue and a ReadTask thread,
 * sends a message with code -27 and calls onConnectOK. On failure it logs the error and waits half
 * a second. Unless the attempt was cancelled, it then closes the owner and calls onConnectionFail.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable
{

	public final void run()
	{
		// Clearing the flag first stops an earlier cancellation from hiding this attempt's
		// failure.
		GameConnection.cancelled = false;
		// thong bao chi duoc tao ra, khong in
		(new StringBuffer()).append("Connect: ").append(host).append(":").append(port);
		(new Thread(new KeepAliveTask(this))).start();
		owner.connecting = true;
		Thread.currentThread().setPriority(1);
		// connected is set before the socket opens, and SendQueue keeps looping only while it
		// stays true.
		owner.connected = true;

		try
		{
			String s = host;
			int i= port;
			GameConnection.setSocket(owner, (SocketConnection)Connector.open((new StringBuffer()).append("socket://").append(s).append(":").append(i).toString()));
			GameConnection.setOutput(owner, MangGoi.ra(GameConnection.getSocket(owner)));
			owner.input = GameConnection.getSocket(owner).openDataInputStream();
			(new Thread(GameConnection.getSendQueue(owner))).start();
			owner.readThread = new Thread(new ReadTask(owner));
			owner.readThread.start();
			GameConnection.writeMessage(owner, new Message((byte)-27));

			owner.connecting = false;
			owner.handler.onConnectOK();
		}
		catch(Exception exception)
		{
			try
			{
	                        DsMayChu.ghiLoi(exception);
				Thread.sleep(500L);
			}
			catch(InterruptedException interruptedexception1) { }
			if(GameConnection.cancelled)
			{
				return;
			} else
			{
				// thong bao chi duoc tao ra, khong in
				(new StringBuffer()).append("cannot connect to ").append(host).append(":").append(port);
                                // With no handler, the failure ends silently, without closing the
                                // owner.
                                if (this.owner.handler != null)
                                {
                                    this.owner.close();
                                    this.owner.handler.onConnectionFail();
		}
            }
            return;
        }}
 ConnectTask(GameConnection host1, String hostIn, int portIn)
	{
		this.owner = host1;
		host = hostIn;
		port = portIn;
	}
 private final String host;
	private final int port;
	final GameConnection owner;
}
