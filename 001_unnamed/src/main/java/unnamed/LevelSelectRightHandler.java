package unnamed;

/** Back key of the map grid: returns to the room. */
final class LevelSelectRightHandler implements Callback {
	LevelSelectRightHandler(LevelSelectScreen s) {
	}

	public void run() {
		Fonts.instance.onShow();
	}
}
