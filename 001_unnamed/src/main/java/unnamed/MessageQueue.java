package unnamed;

import java.util.Vector;

/** Battle events still to be played. */
public final class MessageQueue {

	public Vector list;
}
