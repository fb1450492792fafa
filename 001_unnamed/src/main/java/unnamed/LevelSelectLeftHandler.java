package unnamed;

/** Select key of the map grid: requests the selected level. */
final class LevelSelectLeftHandler implements Callback {
	private final LevelSelectScreen screen;

	LevelSelectLeftHandler(LevelSelectScreen s) {
		screen = s;
	}

	public void run() {
		screen.onFire();
	}
}
