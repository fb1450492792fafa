/*
 * Loads an Image from a path built as the folder, a slash, then the file name.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Loads images from one resource folder. */
public final class ImageLoader {
	private final String dir;

	public ImageLoader(String dir) {
		this.dir = dir;
	}

	public Image load(String name) throws IOException {
		return Image.createImage(dir + "/" + name);
	}
}
