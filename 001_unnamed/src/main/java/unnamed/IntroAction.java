package unnamed;

import selnoVo.Game;

/** The introduction row of the main menu: the text in a popup above the menu, which QuaFx.gioiThieu reopens. */
final class IntroAction implements Callback {
	IntroAction(GameMenu m) {
	}

	public void run() {
		Game.popup = new CtPop(DateUtil.introText());
	}
}
