package unnamed;

/** Only command of the achievement screen: returns to the main menu. */
final class AchievementRightHandler implements Callback {
	AchievementRightHandler(AchievementScreen s) {
	}

	public void run() {
		GameMenu.instance.onShow();
	}
}
