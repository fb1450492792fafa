package unnamed;

/** One mail in MailScreen.entries: who sent it and its text. */
public class MailEntry {
	public String from, text;

	public MailEntry(String from, String text) {
		this.from = from;
		this.text = text;
	}
}
