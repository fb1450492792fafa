package unnamed;

/** A command: the action run by a menu item, a soft key or a dialog button. */
public interface Callback {
	void run();
}
