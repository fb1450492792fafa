package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The status line (Game.statusBar): a text shown at the top of the screen for a few seconds. */
public class StatusBar {
	String text;
	int time;

	public void setText(String text) {
		this.text = text;
	}

	public void show() {
		time = 60;
	}

	public void paint(Graphics g) {
		if (text == null || time <= 0)
			return;
		time--;
		g.setColor(0x000000);
		g.fillRect(0, 0, Game.width, FontDraw.smallFont.lineHeight() + 4);
		FontDraw.smallFont.drawString(g, text, Game.centerX, 2, 2);
	}
}
