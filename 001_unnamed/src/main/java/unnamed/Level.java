package unnamed;

import java.util.Vector;

/** The current map (its index) and the table of maps; the terrain is a list of blocks. */
public final class Level {

	/** Map size in px. */
	public static int width, height;

	public static int count = 12;

	public static String[] names = { "\u0110\u1ed3i c\u1ecf", "Sa m\u1ea1c", "N\u00fai tuy\u1ebft", "R\u1eebng", "Hang \u0111\u00e1", "Th\u00e0nh c\u1ed5",
			"Th\u00e1ch \u0110\u1ea5u", "H\u1eafc Long", "Cao Th\u1ee7", "B\u0103ng Long", "\u0110\u1ea3o Bay", "C\u1ea5m Khu" };

	/** Map files under /map/ (index = map): "width height", then one block a line: "kind x y diggable(0/1)". */
	public static String[] mapFiles = { "1_DongCo.map", "2_SaMac.map", "3_NuiTuyet.map", "4_Rung.map", "5_HangDa.map", "6_ThanhCo.map",
			"51_ThachDau.map", "52_HacLong.map", "53_CaoThu.map", "54_BangLong.map", "55_DaoBay.map", "56_CamKhu.map" };

	public static Vector blocks;

	public int mapIndex;

	public Level(int mapIndex) {
		this.mapIndex = mapIndex;
		blocks = new Vector();
		int[] v = read("/map/" + mapFiles[mapIndex]);
		width = v[0];
		height = v[1];
		for (int i = 2; i + 3 < v.length; i += 4) {
			Block b = new Block(blocks.size(), v[i + 1], v[i + 2], v[i], true);
			b.diggable = v[i + 3] != 0;
			add(b);
		}
		rebuild();
	}

	/** The numbers of a resource text file. */
	static int[] read(String file) {
		int[] v = new int[256];
		int n = 0;
		try {
			java.io.InputStream in = Level.class.getResourceAsStream(file);
			int c, num = 0;
			boolean on = false;
			while ((c = in.read()) != -1 || on) {
				if (c >= '0' && c <= '9') {
					num = num * 10 + c - '0';
					on = true;
				} else if (on) {
					if (n == v.length) {
						int[] w = new int[n * 2];
						System.arraycopy(v, 0, w, 0, n);
						v = w;
					}
					v[n++] = num;
					num = 0;
					on = false;
				}
			}
			in.close();
		} catch (Exception e) {
		}
		int[] r = new int[n];
		System.arraycopy(v, 0, r, 0, n);
		return r;
	}

	public static boolean isSolid(int x, int y) {
		for (int i = 0; blocks != null && i < blocks.size(); i++) {
			Block b = (Block) blocks.elementAt(i);
			if (x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height
					&& NumberFormat.isSolid(b.pixels[(y - b.y) * b.width + x - b.x]))
				return true;
		}
		return false;
	}

	public static void add(Block b) {
		blocks.addElement(b);
	}

	/** Remakes the blocks' images from their pixels. */
	public static void rebuild() {
		for (int i = 0; i < blocks.size(); i++) {
			Block b = (Block) blocks.elementAt(i);
			b.body = javax.microedition.lcdui.Image.createRGBImage(b.pixels, b.width, b.height, true);
		}
	}

	/** Carves hole kind at (x, y) in every diggable block it touches. */
	public static void dig(int x, int y, int kind) {
		for (int i = 0; i < blocks.size(); i++)
			((Block) blocks.elementAt(i)).place(x, y, kind);
		rebuild();
	}
}
