package unnamed;

/** Back key of a list screen: shows the screen it was opened from, or the main menu. */
final class BackAction implements Callback {
	private final Overlay to;

	BackAction(Overlay to) {
		this.to = to;
	}

	public void run() {
		(to != null ? to : GameMenu.instance).onShow();
	}
}
