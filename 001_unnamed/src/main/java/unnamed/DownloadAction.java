package unnamed;

import selnoVo.Game;

/** Download command of the server's update notice: opens the link (only the game's own site). */
final class DownloadAction implements Callback {
	private final String url;

	DownloadAction(NetworkCallbacks owner, String link) {
		url = link;
	}

	public void run() {
		Game.closeDialog();
		QuaFx.moLink(url, 0);
	}
}
