package unnamed;

/** Back key of the character carousel: returns to the screen that opened it. */
final class CharacterSelectRightHandler implements Callback {
	private final CharacterSelectScreen screen;

	CharacterSelectRightHandler(CharacterSelectScreen s) {
		screen = s;
	}

	public void run() {
		screen.onFire();
	}
}
