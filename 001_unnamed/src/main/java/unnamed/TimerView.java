package unnamed;

import javax.microedition.lcdui.Graphics;

/** The battle turn timer. */
public class TimerView {
	public void start(int seconds) {
		// TODO(battle)
	}

	public void setState(byte state) {
		// TODO(battle)
	}

	public void paint(Graphics g) {
		// TODO(battle)
	}
}
