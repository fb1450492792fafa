package unnamed;

/** A labelled command: shown on a soft key, a dialog button or a pop-up menu line. */
public class MenuItem {
	public String label;
	public Callback action;

	public MenuItem(String label, Callback action) {
		this.label = label;
		this.action = action;
	}
}
