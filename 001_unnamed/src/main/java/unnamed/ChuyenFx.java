package unnamed;

import selnoVo.Game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Chuyển trang bị sang nhân vật khác bằng thẻ chuyển đổi. Gửi yêu cầu danh sách nhân vật
 * (ACT_DS), chọn nhân vật đích, xác nhận rồi gửi lệnh chuyển (ACT_CHUYEN).
 */
public final class ChuyenFx {
	static final int MSS = 113;

	static final int ACT_DS = 60;
	static final int ACT_CHUYEN = 61;
	static final String MUC = "Chuyển nhân vật";
	static final String DEM = "   ";

	/**
	 * While this is -1 the menu entry stays hidden; the server sets it in act 1 or act 2.
	 */
	static int soThe = -1;        // -1 = chưa biết số thẻ
	static boolean bat = true;
	static int key;               // mã món đang chuyển
	static String tenMon = "";

	private ChuyenFx() {}

	/** Thêm mục "Chuyển nhân vật" vào menu khi ô đang chọn là trang bị. */
	public static void them(Vector menu, GridPanel p) {
		try {
			if (menu == null || p == null) return;
			if (!bat || soThe < 0) return;                 // tắt, hoặc chưa biết số thẻ
			Item it = p.getSelectedItem();
			if (it == null || it.hasIcon) return;          // chỉ trang bị
			menu.addElement(new MenuItem(MUC + " (" + soThe + " thẻ)" + DEM,
				new ChuyenAct(1, 0, null)));
		} catch (Throwable t) {}
	}

	/**
	 * Packet: act byte, items int, then for ACT_CHUYEN only one byte with the target id, which is
	 * cut to 8 bits.
	 */
	static void gui(int act, int items, int id) {
		try {
			Message m = new Message((byte) MSS);
			DataOutputStream os = m.stream();
			os.writeByte(act);
			os.writeInt(items);
			if (act == ACT_CHUYEN) os.writeByte(id);
			GameConnection.getInstance().send(m);
			m.close();
		} catch (Throwable t) {}
	}

	static void chay(ChuyenAct a) {
		try {
			switch (a.loai) {
			case 1: {
				Item it = GridPanel.active != null ? GridPanel.active.getSelectedItem() : null;
				if (it == null || it.hasIcon) {
					Game.showMessage("Chỉ chuyển được trang bị.");
					return;
				}
				// The item's tier is sent as the items field; the act 1 reply then overwrites key
				// and tenMon.
				key = it.tier;
				tenMon = it.name == null ? "" : it.name;
				gui(ACT_DS, key, 0);
				Game.showWaiting("Đang tải danh sách nhân vật...");
				return;
			}
			case 2: {
				// Nhãn dạng "tên: thành" được hiện là "tên (thành ...)".
				String tn = a.label == null ? "" : a.label;
				// A label "A: B" is shown as "A (thành B)"; p > 0, so a label that starts with ":
				// " is shown unchanged.
				int p = tn.indexOf(": ");
				String tg = p > 0 ? ("thành " + tn.substring(p + 2)) : tn;
				Game.showConfirm("Dùng 1 Thẻ chuyển đổi nhân vật đồ (còn " + soThe + " thẻ) để chuyển "
					+ tenMon + " sang " + (p > 0 ? tn.substring(0, p) + " (" + tg + ")" : tn)
					+ "? Món giữ nguyên +N, chỉ số, ngọc, hạn dùng.",
					new ChuyenAct(3, a.charId, null),
					new ChuyenAct(4, 0, null));
				return;
			}
			case 3:
				// Uses key from the latest list reply, so this step is only valid after act 1 has
				// arrived.
				gui(ACT_CHUYEN, key, a.charId);
				Game.showWaiting("Đang chuyển...");
				return;
			case 4:
				// Cancel only hides the loading indicator; nothing is sent.
				Game.closeDialog();
				return;
			}
		} catch (Throwable t) {}
	}

	static void msg(DataInputStream is) {
		try {
			// An unknown act is ignored, and a truncated packet throws and is dropped by the
			// catch.
			byte act = is.readByte();
			if (act == 0) {                       // kết quả chuyển -> làm mới ô đang chọn
				String thongBao = is.readUTF();
				Game.closeDialog();
				Game.showMessage(thongBao);
				if (GridPanel.active != null && Game.currentScreen == GridPanel.active
				    && GridPanel.active.items != null && GridPanel.active.items.size() > 0) {
					// Clamp the selection because the moved item may no longer be in the list.
					if (GridPanel.active.selectedIndex >= GridPanel.active.items.size())
						GridPanel.active.selectedIndex = GridPanel.active.items.size() - 1;
					GridPanel.active.refreshSelection();
				}
			} else if (act == 1) {                // danh sách nhân vật đích
				key = is.readInt();
				tenMon = is.readUTF();
				soThe = is.readInt();
				// The count is unsigned, 0..255; an empty list shows a message instead of a menu.
				int n = is.readUnsignedByte();
				Vector menu = new Vector();
				for (int i = 0; i < n; i++) {
					byte id = is.readByte();
					String tn = is.readUTF();
					menu.addElement(new MenuItem(tn + DEM, new ChuyenAct(2, id, tn)));
				}
				Game.closeDialog();
				if (menu.size() == 0) {
					Game.showMessage("Không có nhân vật nào nhận được " + tenMon + ".");
					return;
				}
				Game.menu.show(menu, 2);
			} else if (act == 2) {                // số thẻ và trạng thái bật
				soThe = is.readInt();
				bat = is.readBoolean();
			}
		} catch (Throwable t) {}
	}
}
