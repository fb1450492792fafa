package unnamed;

import javax.microedition.lcdui.Image;

/** An image cut into equal frameWidth x frameHeight cells, numbered left to right, then top to bottom. */
public final class SpriteSheet {
	public final Image image;
	public final int frameWidth, frameHeight;

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}
}
