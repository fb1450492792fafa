/* The stand-in game server's image check picture: a random code drawn at run time (see GameServer). */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Captcha {
	/** Digits in a code (the client is told digits only, this many). */
	static final int LENGTH = 5;

	private Captcha() {
	}

	static String code(Random random) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < LENGTH; i++)
			s.append((char) ('0' + random.nextInt(10)));
		return s.toString();
	}

	/** The code drawn on a w x h PNG: pale background, noise lines, tilted dark digits. */
	static byte[] png(String code, int w, int h, Random random) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(235 + random.nextInt(20), 235 + random.nextInt(20), 225 + random.nextInt(30)));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 0; i < 8; i++) {
			g.setColor(new Color(random.nextInt(160) + 80, random.nextInt(160) + 80, random.nextInt(160) + 80));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 7 / 10));
		int cell = w / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			Graphics2D c = (Graphics2D) g.create();
			c.translate(cell * (i + 1) - cell / 3, h * 3 / 4 + random.nextInt(h / 8 + 1) - h / 16);
			c.rotate((random.nextDouble() - 0.5) * 0.6);
			c.setColor(new Color(random.nextInt(90), random.nextInt(90), random.nextInt(90)));
			c.drawString(code.substring(i, i + 1), 0, 0);
			c.dispose();
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
