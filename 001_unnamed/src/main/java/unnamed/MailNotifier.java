package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/** The unread-mail badge (Game.mailNotifier): the count, blinking for a while after refresh(). */
public class MailNotifier {
	public int count;
	int blink;

	public void refresh() {
		blink = 40;
	}

	public void paint(Graphics g) {
		if (blink > 0)
			blink--;
		if (count <= 0 || blink % 6 >= 3)
			return;
		int x = Game.width - 22;
		g.setColor(0xD02020);
		g.fillRoundRect(x, 22, 18, 14, 6, 6);
		FontDraw.smallFont.drawString(g, count > 99 ? "99" : String.valueOf(count), x + 9, 23, 2);
	}
}
