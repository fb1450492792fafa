package unnamed;

/** One mail in MailScreen.entries; the message parser builds it. */
public class MailEntry {
	// TODO(menus)
}
