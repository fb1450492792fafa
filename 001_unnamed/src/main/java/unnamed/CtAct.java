package unnamed;

import selnoVo.Game;

import java.util.Vector;

/**
 * Hành động của popup chi tiết: đóng popup, mở chi tiết một món hoặc mở menu phụ.
 * Món và nơi gọi được giữ sẵn trong đối tượng.
 */
final class CtAct implements Callback {
	static final int CLOSE = 0; // đóng popup
	static final int SHOW = 1; // mở popup chi tiết của món
	static final int MENU = 2; // mở menu phụ

	final int mode;
	final Item item;
	final int ctx;
	final Vector menu;

	/**
	 * loai is kept as ctx and passed to ChiTiet.show as SHOP_TB, SHOP_DB, TRANG_BI or RUONG.
	 */
	CtAct(int m, Item it, int loai, Vector mn) {
		mode = m;
		item = it;
		ctx = loai;
		menu = mn;
	}

	public void run() {
		if (mode == CLOSE) {
			// Clears whatever popup is current, not only the one that owns this action.
			Game.popup = null;
		} else if (mode == SHOW) {
			ChiTiet.show(item, ctx);
		} else if (mode == MENU && menu != null) {
			Game.menu.show(menu, 0);
		}
	}
}
