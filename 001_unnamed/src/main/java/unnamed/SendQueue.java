/*
 * Buffers outgoing messages in a Vector that a worker thread drains oldest first through
 * GameConnection.writeMessage while the client is connected and sending is enabled, passing 10 ms
 * to MangGoi.cho between passes.
 */
package unnamed;

import java.util.Vector;

final class SendQueue implements Runnable
{

	public SendQueue(GameConnection host1)
	{
		this.client = host1;
		this.data = new Vector();
	}

	public final void run()
	{
		try
		{
			while(this.client.connected)
			{
				if(this.client.sendEnabled)
				{
					while(this.data.size() > 0)
					{
						GameConnection.writeMessage(this.client, (Message)this.data.elementAt(0));
						// A message leaves the queue only after its write returns; any exception
						// ends the thread.
						this.data.removeElementAt(0);
					}
				}
				try
				{
					MangGoi.cho(10L);
				}
				catch(InterruptedException interruptedexception) { }
			}
			return;
		}
		catch(Exception exception)
		{
		}
		return;
	}

	public final void enqueue(Message message)
	{
		this.data.addElement(message);
	}

	public final void post(Message message)
	{
		MangGoi.them(this, message);
	}

	private GameConnection client;
	private final Vector data;
}
