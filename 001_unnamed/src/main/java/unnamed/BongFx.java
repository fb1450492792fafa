/*
 * Lays out and draws a text bubble held in a MessageBubble. mo must run first: it wraps the text
 * to 120 px, sizes the box and places it above the anchor point inside the screen width, then sets
 * the lifetime and starts the bubble. ve draws from those stored fields. Both methods return false
 * if anything throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;

public final class BongFx {
    private BongFx() {
    }

    static final int RONG = 120;
    static final int DONG = 13;

    public static boolean mo(MessageBubble c, int hoiGiay, int mx, int my, String s) {
        try {
            if (s == null) s = "";
            String[] lines = FontDraw.font.wrap(s, RONG);
            int maxw = 0;
            for (int i = 0; i < lines.length; i++) {
                int wi = FontDraw.font.stringWidth(lines[i]);
                if (wi > maxw) maxw = wi;
            }
            c.lines = lines;
            // The box is the widest wrapped line plus 10 px of padding, and never narrower than 24
            // px.
            c.boxWidth = maxw + 10;
            if (c.boxWidth < 24) c.boxWidth = 24;
            c.boxHeight = lines.length * DONG + 5;
            c.iconX = mx - 2;
            c.iconY = my - 4;
            // Centred on the icon, then clamped to the right edge first and the left edge second,
            // so the left bound wins on a screen narrower than the box.
            int bx = c.iconX - c.boxWidth / 2;
            int maxx = Game.width - c.boxWidth - 2;
            if (bx > maxx) bx = maxx;
            if (bx < 1) bx = 1;
            c.boxX = bx;
            c.boxY = c.iconY - c.boxHeight;
            // Lifetime is 90 plus 2 per character, capped at 240, so 40 characters give 170; a
            // larger hoiGiay from the caller overrides it.
            int life = 90 + s.length() * 2;
            if (life > 240) life = 240;
            c.lifetime = hoiGiay > life ? hoiGiay : life;
            c.start();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean ve(MessageBubble c, Graphics g) {
        try {
            String[] lines = c.lines;
            if (lines == null) return false;
            g.setColor(0xFEFF81);
            g.fillRect(c.boxX, c.boxY, c.boxWidth, c.boxHeight);
            g.setColor(0x000000);
            g.drawRect(c.boxX, c.boxY, c.boxWidth, c.boxHeight);
            Image icon = GameScreen.bubbleImage;
            if (icon != null) g.drawImage(icon, c.iconX, c.iconY, 0);
            int ty = c.boxY + 3;
            // tx is the box's horizontal midpoint, and each line moves down by DONG.
            int tx = c.boxX + c.boxWidth / 2 + 1;
            for (int i = 0; i < lines.length; i++) {
                FontDraw.font.drawString(g, lines[i], tx, ty, 2);
                ty += DONG;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
