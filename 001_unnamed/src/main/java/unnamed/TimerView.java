/*
 * Counts a battle turn down against the wall clock and draws the whole seconds left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The battle turn timer. */
public class TimerView {
	long end;
	byte state = 1;

	public void start(int seconds) {
		end = System.currentTimeMillis() + seconds * 1000L;
	}

	/** 0 = hidden. */
	public void setState(byte state) {
		this.state = state;
	}

	/** Seconds left, top right. */
	public void paint(Graphics g) {
		// Rounds up: 1500 ms left shows 2 and 1 ms shows 1. Before start(), end is 0, so nothing
		// is drawn.
		long s = (end - System.currentTimeMillis() + 999) / 1000;
		if (state == 0 || s <= 0)
			return;
		Overlay.drawBox(selnoVo.Game.width - 30, 2, 28, 18, g);
		FontDraw.mainFont.drawString(g, String.valueOf(s), selnoVo.Game.width - 16, 4, 2);
	}
}
