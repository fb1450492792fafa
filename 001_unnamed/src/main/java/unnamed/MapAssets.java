package unnamed;

import javax.microedition.lcdui.Image;

/** Map picker art; the special maps come after the regular ones in Level's table. */
public final class MapAssets {

	public static byte[] specialMaps;

	public static Image[] thumbnails;

	public static Image thumbnailFrame;
}
