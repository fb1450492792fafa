package unnamed;

import javax.microedition.lcdui.Image;

/** Map picker art; the special maps come after the regular ones in Level's table. */
public final class MapAssets {

	public static byte[] specialMaps = { 6, 7, 8, 9, 10, 11 };

	public static Image[] thumbnails;

	public static Image thumbnailFrame;
}
