package unnamed;

/** Back key of the map grid: returns to the main menu. */
final class LevelSelectRightHandler implements Callback {
	LevelSelectRightHandler(LevelSelectScreen s) {
	}

	public void run() {
		GameMenu.instance.onShow();
	}
}
