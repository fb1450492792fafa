package unnamed;

import selnoVo.Game;

import java.util.Vector;

/**
 * Popup "Chi tiết" của món đồ ở shop, trang bị và rương.
 */
public final class ChiTiet {
    public static final int SHOP_TB=0, SHOP_DB=1, TRANG_BI=2, RUONG=3;
	static final String CT = "Chi tiết";
	static final int W3 = 154;
	private ChiTiet() {}

	/** Mở popup chi tiết của món; món có công thức thì gửi thêm yêu cầu tải công thức. */
	public static void show(Item it, int loai) {
		if (it == null) return;
		try {
			// One check drives both the "Đang tải công thức..." line in the popup and the recipe
			// request.
			boolean omCoThongTin = isRecipe(it);
			Game.popup = new CtPop(text(it, loai, omCoThongTin));
			// The popup is set first so the loading line shows until the reply arrives; itemId is
			// cut to a byte, so ids above 127 wrap.
			if (omCoThongTin)
				Messenger.getInstance().requestRecipe((byte) it.itemId, (byte) 1, (byte) -1);
		} catch (Throwable t) {}
	}

	/** Món có mô tả bắt đầu bằng tiền tố công thức. */
	static boolean isRecipe(Item it) {
		// Any exception counts as not a recipe.
		try { return it.hasIcon && it.description != null
		          && it.description.startsWith(DateUtil.recipePrefix()); }
		catch (Throwable t) { return false; }
	}

	/** Bỏ dấu cách cuối, thêm dấu chấm nếu câu chưa kết thúc, rồi thêm một dấu cách. */
	static void dot(StringBuffer sb) {
		// Examples: "Abc  " becomes "Abc. ", "Hi!" becomes "Hi! ", and an empty or all-space
		// buffer ends empty with nothing added.
		int n = sb.length();
		while (n > 0 && sb.charAt(n - 1) == ' ') n--;
		sb.setLength(n);
		if (n > 0 && sb.charAt(n - 1) != '.' && sb.charAt(n - 1) != '!' && sb.charAt(n - 1) != '?')
			sb.append('.');
		if (n > 0) sb.append(' ');
	}

	static String text(Item it, int loai, boolean coTinhTu) {
		StringBuffer sb = new StringBuffer();
		if (!it.hasIcon) {
			if (loai == TRANG_BI || loai == RUONG) {
				// Trang bị / rương: dùng dòng chỉ số có sẵn của món.
				sb.append(it.getStatText());
				dot(sb);
			} else {
				// Shop: ghép dòng chỉ số từ mảng cộng thêm của từng chỉ số.
				String[] tenStat = {
					DateUtil.firstStatName(), DateUtil.secondStatName(), DateUtil.thirdStatName(),
					DateUtil.fourthStatName(), DateUtil.fifthStatName() };
				// Both bonus arrays must have at least 5 entries; a shorter one throws and show()
				// drops the popup.
				for (int i = 0; i < 5; i++) {
					// & 0xFF keeps each value in 0..255, so a stored byte -6 reads as 250.
					int v = it.bonusValues   != null ? (it.bonusValues[i]   & 0xFF) : 0;
					int p = it.bonusPercents != null ? (it.bonusPercents[i] & 0xFF) : 0;
					if (v == 0 && p == 0) continue;
					sb.append(tenStat[i]);
					if (v != 0) { sb.append(v > 0 ? " +" : " ").append(v); }
					if (p != 0) { sb.append(p > 0 ? " +" : " ").append(p).append('%'); }
					dot(sb);
				}
			}
		} else if (it.description != null && it.description.length() > 0) {
			sb.append(it.description);
			dot(sb);
		}
		// Hạn sử dụng chỉ hiện ở shop.
		if ((loai == SHOP_TB || loai == SHOP_DB) && it.daysRemaining > 0) {
			sb.append("Hạn sử dụng: ").append(it.daysRemaining).append(' ').append(DateUtil.dayUnit());
			dot(sb);
		}
		if (coTinhTu) sb.append("Đang tải công thức...");
		String s = sb.toString().trim();
		// Empty text falls back to the item name, then to "".
		return s.length() > 0 ? s : (it.name != null ? it.name : "");
	}

	static MenuItem ctKey(Item it, int loai) {
		return new MenuItem(CT, new CtAct(CtAct.SHOW, it, loai, null));
	}

	/** Gán lệnh "Chi tiết" cho món đang chọn ở màn shop. */
	public static void keysBn(ShopScreen s) {
		try {
			if (s.selectedItem != null)
				s.centerCommand = ctKey(s.selectedItem, ChiTiet.SHOP_TB);
		} catch (Throwable t) {}
	}

	/** Gán lệnh "Chi tiết", hoặc menu gồm "Chi tiết" và các lệnh bán, cho món đang chọn. */
	public static void keysKv(ItemListScreen s) {
		try {
			Item it = s.selectedItem;
			if (it == null) return;
			// The first call only sets the details command; once one exists, it becomes the edit
			// command and the details and sell entries move into a separate Menu.
			if (s.centerCommand == null) {
				s.centerCommand = ctKey(it, ChiTiet.SHOP_DB);
				return;
			}
			s.centerCommand = new MenuItem(DateUtil.editLabel(),
				new SlAct(3, s, 0));
			Vector menu = new Vector();
			menu.addElement(ctKey(it, ChiTiet.SHOP_DB));
			// A price of -1 means no sell entry for that currency.
			if (it.goldPrice != -1)
				menu.addElement(new MenuItem(DateUtil.goldLabel(), new SlAct(1, s, 0)));
			if (it.gemPrice != -1)
				menu.addElement(new MenuItem(DateUtil.gemLabel(), new SlAct(1, s, 1)));
			menu.addElement(new MenuItem(DateUtil.dK(), new BackAction(s.bubble)));
			s.rightCommand = new MenuItem("Menu", new CtAct(CtAct.MENU, null, 0, menu));
		} catch (Throwable t) {}
	}

	public static boolean kvRecipe(ItemListScreen s) {
		try {
			Item it = s.getSelectedItem();
			if (it == null) return false;
			show(it, SHOP_DB);
			return true;
		} catch (Throwable t) { return false; }
	}

	/** Bề rộng cho phép của 1 dòng. */
	static int w3() {
		try {
			// Example: cot 4 gives 4*40+16-18 = 158 px; otherwise, or on error, 154.
			return ShopFx.taoBn() || ShopFx.taoKv() ? (ShopFx.cot * 40 + 16) - 18 : W3;
		} catch (Throwable t) { return W3; }
	}

	/**
	 * Dòng chỉ số quá rộng: nếu cả 5 chỉ số như nhau thì ghi gọn "Tất cả +N  +P%",
	 * không vừa thì cắt bớt và thêm "...". Dòng vừa thì trả nguyên chuỗi.
	 */
	public static String line3(String s, Item it) {
		try {
			// A null line is returned as is.
			if (s == null || FontDraw.smallFont.stringWidth(s) <= w3()) return s;
			if (it != null && !it.hasIcon && it.bonusValues != null && it.bonusPercents != null) {
				boolean all = true;
				// Raw entries 1..4 are compared with entry 0; the percent part is left out when it
				// is 0.
				for (int i = 1; i < 5; i++)
					if (it.bonusValues[i] != it.bonusValues[0]
					 || it.bonusPercents[i] != it.bonusPercents[0]) all = false;
				if (all) {
					String r = "Tất cả +" + (it.bonusValues[0] & 0xFF)
					  + (it.bonusPercents[0] != 0 ? ("  +" + (it.bonusPercents[0] & 0xFF) + "%") : "");
					if (FontDraw.smallFont.stringWidth(r) <= w3()) return r;
				}
			}
			return cut(s);
		} catch (Throwable t) { return s; }
	}

	/** Cắt một dòng quá rộng như line3. */
	public static String line3s(String s) {
		try {
			if (s == null || FontDraw.smallFont.stringWidth(s) <= w3()) return s;
			return cut(s);
		} catch (Throwable t) { return s; }
	}

	static String cut(String s) {
		int n = s.length();
		// Drops one character at a time until text plus "..." fits, but always keeps at least one
		// character even if that is still too wide.
		while (n > 1 && FontDraw.smallFont.stringWidth(s.substring(0, n).trim() + "...") > w3())
			n--;
		return s.substring(0, n).trim() + "...";
	}
}
