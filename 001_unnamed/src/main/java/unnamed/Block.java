/*
 * A piece of map terrain whose pixels are copied out of the image for its kind, so holes can be
 * cut into it. place stamps a hole shape from DatFx into those pixels, and tileWidth and
 * tileHeight give that shape's size, or 0 when DatFx.napHo rejects the shape.
 */
package unnamed;

/** One destructible terrain piece of the map. */
public class Block {
	public static int defaultKind;
	public int id;
	public int x, y, width, height;
	public int[] pixels;
	public boolean diggable;
	public boolean solid;
	public Object body;

	public Block(int id, int x, int y, int kind, boolean solid) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.solid = solid;
		javax.microedition.lcdui.Image im = NangCapFx.img("/map/b" + kind + ".png");
		width = im.getWidth();
		height = im.getHeight();
		pixels = new int[width * height];
		im.getRGB(pixels, 0, width, 0, 0, width, height);
	}

	/** Stamps hole shape kind (DatFx.TEN_HO by DatFx.hoCua) centred on (sx, sy): its opaque black pixels become air. */
	public void place(int sx, int sy, int kind) {
		int k = DatFx.hoCua(kind);
		// A block that is not diggable, or a shape that DatFx.napHo rejects, is left unchanged.
		if (!diggable || !DatFx.napHo(k))
			return;
		int w = DatFx.holeW[k], h = DatFx.holeH[k], x0 = sx - w / 2, y0 = sy - h / 2;
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				// This converts map coordinates to block-local ones. Parts of the hole outside the
				// block are skipped.
				int px = x0 + i - x, py = y0 + j - y;
				if (px >= 0 && px < width && py >= 0 && py < height && DatFx.holePixels[k][j * w + i] == 0xFF000000)
					pixels[py * width + px] = 0;
			}
	}

	public static int tileWidth(int kind) {
		return DatFx.napHo(DatFx.hoCua(kind)) ? DatFx.holeW[DatFx.hoCua(kind)] : 0;
	}

	public static int tileHeight(int kind) {
		return DatFx.napHo(DatFx.hoCua(kind)) ? DatFx.holeH[DatFx.hoCua(kind)] : 0;
	}
}
