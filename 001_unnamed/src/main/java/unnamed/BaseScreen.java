package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * A framed panel with a title, laid out from cols, drawn over the screen that opened it (bubble).
 */
public class BaseScreen extends Overlay {
	public int x, y, width, height, cols, style, shiftX;
	public int panelRows;
	public String title;
	/** The screen this one was opened from; painted first. */
	public Overlay bubble;

	/** Recomputes the width from cols: 40-px cells and an 8-px border each side. */
	public void relayout() {
		width = cols > 0 ? cols * 40 + 16 : 170;
	}

	public void enter(Overlay parent) {
		bubble = parent;
		onShow();
	}

	public void updateScroll() {
	}

	public void animate() {
	}

	public void update() {
		updateScroll();
		animate();
	}

	public void paint(Graphics g) {
		if (bubble != null)
			bubble.paint(g);
		g.translate(shiftX, 0);
		drawBox(x, y, width, height, g);
		if (title != null)
			FontDraw.titleFont.drawString(g, title, x + width / 2, y + 4, 2);
		g.translate(-shiftX, 0);
	}
}
