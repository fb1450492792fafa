package unnamed;

import java.util.Vector;

/** The mail box; rows are 40 px high. */
public class MailScreen extends Overlay {

	public static MailScreen instance = new MailScreen();

	/** MailEntry, newest first. */
	public Vector entries = new Vector();

	public int maxScroll;
}
