package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * A modal box or popup with up to three buttons: left (leftButton, else chatButton), centre
 * (button) and right (rightButton), reached by the soft keys, the fire key or a tap on the bar.
 * On its own it is the message box Game.dialog: a wrapped text above the buttons.
 */
public class DialogBase {
	public MenuItem button, chatButton, leftButton, rightButton;
	/** The focused component; printable keys go to it, not to the buttons. */
	public Object focus;
	String[] lines;

	/** Message box: the text and the three buttons; a null item leaves its place empty. */
	public void setup(String text, MenuItem left, MenuItem center, MenuItem right) {
		lines = FontDraw.smallFont.wrap(text, Game.width - 40);
		leftButton = left;
		button = center;
		rightButton = right;
	}

	MenuItem left() {
		return leftButton != null ? leftButton : chatButton;
	}

	public void paint(Graphics g) {
		if (lines != null) {
			int lh = FontDraw.smallFont.lineHeight();
			int h = lines.length * lh + 16;
			int y = (Game.height - Overlay.barHeight - h) / 2;
			Overlay.drawBox(12, y, Game.width - 24, h, g);
			for (int i = 0; i < lines.length; i++)
				FontDraw.smallFont.drawString(g, lines[i], Game.centerX, y + 8 + i * lh, 2);
		}
		Overlay.paintBar(g, left(), button, rightButton);
	}

	public void keyPressed(int code) {
	}

	/** Runs the button whose key or bar place was used; a modal box closes first. */
	public void update() {
		MenuItem m = null;
		if (Game.keys[12] || Overlay.isOpen((byte) 0))
			m = left() != null ? left() : button;
		else if (Game.keys[13] || Overlay.isOpen((byte) 1))
			m = rightButton;
		else if (Game.keys[5] || Overlay.isOpen((byte) 2))
			m = button != null ? button : left();
		if (m == null)
			return;
		Overlay.reset();
		if (Game.currentDialog == this)
			Game.currentDialog = null;
		Overlay.run(m);
	}
}
