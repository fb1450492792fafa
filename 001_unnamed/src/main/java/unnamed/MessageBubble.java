/*
 * Shows a timed speech box with an icon above an anchor point. show wraps the text to 60 px lines,
 * gives the box 10 px per line plus 4 (3 lines make 34 px), centres it on the icon and starts the
 * effect. tick counts the lifetime down and removes the bubble from Game.effects when it reaches
 * zero, so a lifetime of zero or less never expires. BongFx can take over show and paint when it
 * returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBubble extends Effect {

	private static Image bubbleIcon = GameScreen.bubbleImage;

	public int lifetime;

	public String[] lines;

	public int boxWidth;

	public int boxHeight;

	public int iconX;

	public int iconY;

	public int boxX;

	public int boxY;

	public MessageBubble() {
		boxWidth = 60;
	}

	public final void show(final int lifetime, final int iconX,
			final int iconY, final String s) {
		if (BongFx.mo(this, lifetime, iconX, iconY, s)) {
			return;
		}
		final int ticks = lifetime;
		final int anchorX = iconX;
		final int anchorY = iconY;
		this.lines = FontDraw.font.wrap(s, boxWidth);
		boxHeight = 10 * this.lines.length + 4;
		this.iconX = anchorX - 2;
		this.iconY = anchorY - 4;
		boxX = this.iconX - boxWidth / 2;
		boxY = this.iconY - boxHeight;
		this.lifetime = ticks;
		super.start();
	}

	public final void tick() {
		if (lifetime > 0 && --lifetime == 0) {
			selnoVo.Game.effects.removeElement(this);
		}
	}

	public final void paint(final Graphics g) {
		if (BongFx.ve(this, g)) {
			return;
		}
		g.setColor(16711553);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		g.setColor(0);
		g.drawRect(boxX, boxY, boxWidth, boxHeight);
		g.drawImage(bubbleIcon, iconX, iconY, 0);
		int lineY = boxY + 2;
		for (int i = 0; i < lines.length; ++i) {
			FontDraw.font.drawString(g, lines[i], boxX
					+ boxWidth / 2, lineY, 2);
			lineY += 10;
		}
	}
}
