package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * A list of detail lines sent by the server, and the base of the menu's other lists: keys 2/8 or a
 * tap select a row, fire or a second tap runs it (run()), a drag scrolls, the right key goes back.
 */
public class DetailScreen extends Overlay implements Callback {

	public static DetailScreen instance;

	public String title = "";
	/** The rows; row(i) gives each one's text, a '\n' starting its second line. */
	Vector rows = new Vector();
	int selected, scroll, maxScroll, rowH = 20;
	private int saved = -1;

	public DetailScreen() {
		rightCommand = new MenuItem(DateUtil.dK(), new BackAction(null));
	}

	public void enter(Overlay parent) {
		rightCommand = new MenuItem(DateUtil.dK(), new BackAction(parent));
		onShow();
	}

	public void setData(Vector data) {
		rows = data;
		selected = 0;
		scroll = 0;
	}

	String row(int i) {
		return (String) rows.elementAt(i);
	}

	protected void onFire() {
		run();
	}

	/** Runs the selected row; plain details do nothing. */
	public void run() {
	}

	public void handleInput() {
		int n = rows.size(), h = Game.height - barHeight - 30;
		if (n > 0 && (Game.keys[2] || Game.keys[8])) {
			selected = (selected + (Game.keys[2] ? n - 1 : 1)) % n;
			if (selected * rowH < scroll) scroll = selected * rowH;
			if ((selected + 1) * rowH > scroll + h) scroll = (selected + 1) * rowH - h;
		}
		if (Game.dragging) {
			if (saved < 0) saved = scroll;
			scroll = saved + Game.pointerStartY - Game.pointerY;
		} else {
			saved = -1;
			if (Game.pointerReleased && Math.abs(Game.pointerStartY - Game.pointerY) < 10
					&& Game.pointerIn(0, 30, Game.width, h)) {
				int r = (Game.pointerY - 30 + scroll) / rowH;
				if (r == selected) run();
				else if (r < n) selected = r;
			}
		}
		super.handleInput();
		reset();
	}

	public void paint(Graphics g) {
		ScreenBackground.draw(g);
		FontDraw.titleFont.drawString(g, title, Game.width / 2, 6, 2);
		int h = Game.height - barHeight - 30;
		maxScroll = rows.size() * rowH - h;
		if (scroll > maxScroll) scroll = maxScroll;
		if (scroll < 0) scroll = 0;
		g.setClip(0, 30, Game.width, h);
		for (int i = 0; i < rows.size(); i++) {
			int y = 30 + i * rowH - scroll;
			if (i == selected) {
				g.setColor(0x337dff);
				g.fillRect(4, y, Game.width - 8, rowH - 2);
			}
			String s = row(i);
			int nl = s.indexOf('\n');
			FontDraw.smallFont.drawString(g, nl < 0 ? s : s.substring(0, nl), 8, y + 2, 0);
			if (nl >= 0) FontDraw.nameFont.drawString(g, s.substring(nl + 1), 8, y + 20, 0);
		}
		super.paint(g);
	}
}
