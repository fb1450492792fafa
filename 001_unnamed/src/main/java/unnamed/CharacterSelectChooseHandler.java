package unnamed;

/** Choose key for an owned character: stores the choice and returns. */
final class CharacterSelectChooseHandler implements Callback {
	private final CharacterSelectScreen screen;

	CharacterSelectChooseHandler(CharacterSelectScreen s) {
		screen = s;
	}

	public void run() {
		screen.confirm();
	}
}
