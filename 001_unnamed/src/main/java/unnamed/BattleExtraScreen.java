package unnamed;

import selnoVo.Game;

/**
 * Battle submenu row 6: asks for the players online, whom the group list (showGroup) then shows
 * over the main menu, so this screen itself never becomes the current one.
 */
public class BattleExtraScreen extends Overlay {

	public static BattleExtraScreen instance;

	public void enter(Overlay parent) {
		Messenger.getInstance().requestGroup();
		Game.showWaiting(DateUtil.waitingText());
	}
}
