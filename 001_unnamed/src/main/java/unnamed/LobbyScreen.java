/*
 * Holds the room rows from the server and lets the player pick one by key or tap, then joins it
 * through PhongAct. setRooms replaces the list and shows the screen; handleInput moves the
 * selection and rebuilds the join command each frame; paint draws one 22 px row per room from y
 * 30.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The room list; shown again when the own player leaves a mode-7 room. */
public class LobbyScreen extends Overlay {

	public static LobbyScreen instance = new LobbyScreen();
	/** Each room: id, mode, seated, seats, map. */
	int[][] rooms = new int[0][];
	int selected;

	/** 60: the rooms; a list asked for from the battle menu starts at the top. */
	public void setRooms(int[][] list) {
		rooms = list;
		// A pending reset from the menu or a shorter list puts the selection back on the first
		// room.
		if (GameMenu.pendingReset || selected >= list.length)
			selected = 0;
		GameMenu.pendingReset = false;
		rightCommand = new MenuItem(DateUtil.dK(), new PhongAct(PhongAct.BACK, 0));
		Game.closeDialog();
		onShow();
	}

	protected void onFire() {
		if (selected < rooms.length)
			new PhongAct(PhongAct.JOIN, rooms[selected][0]).run();
	}

	public void handleInput() {
		int n = rooms.length;
		if (n > 0 && (Game.keys[2] || Game.keys[8]))
			selected = (selected + (Game.keys[2] ? n - 1 : 1)) % n;
		if (Game.pointerReleased && Game.pointerY >= 30 && Game.pointerY < 30 + n * 22) {
			int row = (Game.pointerY - 30) / 22;
			// A tap on the already selected row joins it; a tap on any other row only selects it.
			if (row == selected)
				onFire();
			selected = row;
		}
		leftCommand = n > 0 ? new MenuItem(DateUtil.dH(), new PhongAct(PhongAct.JOIN, rooms[selected][0])) : null;
		super.handleInput();
	}

	public void paint(Graphics g) {
		ScreenBackground.draw(g);
		FontDraw f = FontDraw.mainFont;
		f.drawString(g, "Danh s\u00e1ch ph\u00f2ng", Game.centerX, 6, 2);
		for (int i = 0; i < rooms.length; i++) {
			int[] r = rooms[i];
			int y = 30 + i * 22;
			drawBox(2, y, Game.width - 4, 21, g);
			if (i == selected) {
				g.setColor(0x3A6A9A);
				g.fillRect(4, y + 3, Game.width - 8, 15);
			}
			f.drawString(g, "Ph\u00f2ng " + r[0], 8, y + 4, 0);
			f.drawString(g, Level.names[r[4]], Game.centerX, y + 4, 2);
			f.drawString(g, r[2] + "/" + r[3], Game.width - 8, y + 4, 1);
		}
		super.paint(g);
	}
}
