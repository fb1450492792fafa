package unnamed;

import selnoVo.TerrainMidlet;

/** Choose key for an owned character: plays it from now on (also on the server), stores its set and returns. */
final class CharacterSelectChooseHandler implements Callback {
	private final CharacterSelectScreen screen;

	CharacterSelectChooseHandler(CharacterSelectScreen s) {
		screen = s;
	}

	public void run() {
		TerrainMidlet.network.dir = (byte) CharacterSelectScreen.selected;
		Messenger.getInstance().chooseCharacter(TerrainMidlet.network.dir);
		screen.confirm();
	}
}
