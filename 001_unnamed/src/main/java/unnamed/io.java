package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The item page (profile submenu row 3): created before requestItemPage, filled by its reply. */
public class io extends Overlay {

	public static io instance;

	/** One line per owned item. */
	String[] lines = new String[0];

	public io() {
		rightCommand = new MenuItem(DateUtil.cancelText(), new ShopCloseAction(null));
	}

	public void paint(Graphics g) {
		g.setColor(0x203850);
		g.fillRect(0, 0, Game.width, Game.height);
		FontDraw.titleFont.drawString(g, DateUtil.itemPageText(), Game.centerX, 4, 2);
		for (int i = 0; i < lines.length; i++) FontDraw.smallFont.drawString(g, lines[i], 10, 28 + i * 16, 0);
		super.paint(g);
	}
}
