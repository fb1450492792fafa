/*
 * Gifts a crafted item to an online friend, and creates or changes the protection code needed to
 * send one. Each dialog step is a TangAct whose action code chay switches on. Requests go out
 * through gui, and msg turns each reply back into the next dialog. The gift flow runs from them
 * (act 1), to the op 1 friend list, to act 2, to act 4, and sends op 2. The code flow runs from
 * menu and chonMenu (op 4), to reply op 3, to act 7 or act 5, then act 6, and sends op 5. Static
 * fields carry the chosen item, friend and codes between these dialogs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

// Tặng đồ chế tác cho bạn bè và đặt/đổi mã bảo vệ.
// Mã bảo vệ: mục "MÃ BẢO VỆ" được thêm vào menu game.
public final class TangFx {
	/**
	 * Command byte for every request gui builds; the op byte written after it selects the payload
	 * layout.
	 */
	static final int MSG_TANG = 113;
	static final String MUC_TANG = "Tặng bạn bè";
	static final String MUC_MA = "MÃ BẢO VỆ";

	/**
	 * An item qualifies if its name contains any of these; both casings are listed because indexOf
	 * is case-sensitive.
	 */
	static final String[] BAC = {
		"cao thủ", "chiến thần", "thách đấu", "u minh", "đế",
		"Cao Thủ", "Chiến Thần", "Thách Đấu", "U Minh", "Đế",
	};

	// Chỉ số menu game được thêm mục MÃ BẢO VỆ.
	static final int MENU_INDEX = 5;
	// Vị trí mục MÃ BẢO VỆ trong menu trên.
	static final int MUC_MA_INDEX = 7;

	/**
	 * The item's tier and name and the chosen friend, kept from the list step until the code step
	 * sends op 2.
	 */
	static int key;
	static String tenMon = "";
	static int banId;
	static String banTen = "";
	/**
	 * The current code and the first entry of a new one, kept across the change dialogs and
	 * cleared on cancel, on reply op 3 and when chonMenu starts.
	 */
	static String maCu = "";
	static String maMoi = "";

	private TangFx() {
	}

	public static void them(Vector commands, GridPanel panel) {
		try {
			// Errors here are swallowed so that ChuyenFx still gets to add its own entries below.
			if (commands != null && panel != null && duocTang(panel.getSelectedItem())) {
				commands.addElement(new MenuItem(MUC_TANG, new TangAct(1, 0, 0, null)));
			}
		} catch (Throwable ignore) {
		}
		ChuyenFx.them(commands, panel);
	}

	public static void menu() {
		try {
			String[] labels = GameMenu.menuLabels[MENU_INDEX];
			if (labels == null) {
				return;
			}
			// Returns early if the label is already present, so repeated calls add it once;
			// otherwise the array is replaced by a copy one longer with the label last.
			for (int i = 0; i < labels.length; i++) {
				if (MUC_MA.equals(labels[i])) {
					return;
				}
			}
			String[] next = new String[labels.length + 1];
			System.arraycopy(labels, 0, next, 0, labels.length);
			next[labels.length] = MUC_MA;
			GameMenu.menuLabels[MENU_INDEX] = next;
		} catch (Throwable ignore) {
		}
	}

	public static void chonMenu(int index) {
		try {
			String[] labels = GameMenu.menuLabels[MENU_INDEX];
			// Acts only when the chosen index is MUC_MA_INDEX and that slot holds the code label;
			// op 4 carries no payload, and reply op 3 picks create or change.
			if (labels == null || index != MUC_MA_INDEX) {
				return;
			}
			if (index >= labels.length || !MUC_MA.equals(labels[index])) {
				return;
			}
			maCu = "";
			maMoi = "";
			gui(4, 0, 0, null);
			cho("Đang kiểm tra mã bảo vệ...");
		} catch (Throwable ignore) {
		}
	}

	static boolean duocTang(Item item) {
		// An item with hasIcon set or a non-zero isFlat is never giftable, whatever its name.
		if (item == null || item.hasIcon || item.name == null || item.isFlat != 0) {
			return false;
		}
		for (int i = 0; i < BAC.length; i++) {
			if (item.name.indexOf(BAC[i]) >= 0) {
				return true;
			}
		}
		return false;
	}

	// op: 1 tải danh sách bạn bè, 2 gửi lời tặng, 3 trả lời lời tặng, 4 kiểm tra mã bảo vệ, 5 lưu mã mới
	static void gui(int op, int a, int b, String s) {
		try {
			Message message = new Message((byte) MSG_TANG);
			DataOutputStream outputStream = message.stream();
			outputStream.writeByte(op);
			// Payloads: op 1 is the tier; op 2 is tier, friend id and code; op 3 is requester id
			// and an accept byte; op 5 is old code (empty when creating) and new code; op 4 sends
			// only the op byte.
			if (op == 1) {
				outputStream.writeInt(a);
			} else if (op == 2) {
				outputStream.writeInt(a);
				outputStream.writeInt(b);
				outputStream.writeUTF(s == null ? "" : s);
			} else if (op == 3) {
				outputStream.writeInt(a);
				outputStream.writeByte(b);
			} else if (op == 5) {
				outputStream.writeUTF(maCu == null ? "" : maCu);
				outputStream.writeUTF(s == null ? "" : s);
			}
			GameConnection.getInstance().send(message);
			message.close();
		} catch (Throwable ignore) {
		}
	}

	static void nhap(String title, int act) {
		// The OK button runs act, and cancel runs act 8, which clears both codes and closes the
		// dialog.
		selnoVo.Game.inputDialog.show(title, new TangAct(act, 0, 0, null), new TangAct(8, 0, 0, null), 2);
		selnoVo.Game.currentDialog = selnoVo.Game.inputDialog;
	}

	static String chu() {
		try {
			String text = selnoVo.Game.inputDialog.textField.getText();
			return text == null ? "" : text.trim();
		} catch (Throwable ignore) {
			return "";
		}
	}

	static boolean maHopLe(String code) {
		// For example "ab12" passes, "abc" is too short and "ab-12" fails on '-'; only ASCII
		// letters and digits are accepted.
		if (code == null || code.length() < 4 || code.length() > 12) {
			return false;
		}
		for (int i = 0; i < code.length(); i++) {
			char c = code.charAt(i);
			if ((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
				return false;
			}
		}
		return true;
	}

	static void bao(String message) {
		selnoVo.Game.showMessage(message);
	}

	static void cho(String message) {
		selnoVo.Game.showWaiting(message);
	}

	static void veMenu() {
		try {
			if (selnoVo.Game.currentScreen != null && selnoVo.Game.currentScreen.busy && GameMenu.instance != null) {
				GameMenu.instance.resetOpening();
			}
		} catch (Throwable ignore) {
		}
		selnoVo.Game.closeDialog();
	}

	static void chay(TangAct act) {
		try {
			switch (act.loai) {
				case 1: {
					Item item = GridPanel.active != null ? GridPanel.active.getSelectedItem() : null;
					if (!duocTang(item)) {
						bao("Chỉ tặng được đồ chế tác từ Cao Thủ trở lên.");
						return;
					}
					key = item.tier;
					tenMon = item.name;
					gui(1, key, 0, null);
					cho("Đang tải danh sách bạn bè...");
					break;
				}
				case 2: {
					banId = act.a;
					banTen = act.s == null ? "" : act.s;
					// A label such as "Name (lv 30)" is cut to "Name"; p > 0 leaves a label that
					// starts with the marker unchanged.
					int p = banTen.indexOf(" (lv ");
					if (p > 0) {
						banTen = banTen.substring(0, p);
					}
					nhap("Nhập mã bảo vệ để tặng " + tenMon + " cho " + banTen, 4);
					break;
				}
				case 3:
					gui(3, act.a, act.b, null);
					selnoVo.Game.closeDialog();
					break;
				case 4:
					String code = chu();
					// An empty entry reopens the same prompt with act 4 instead of sending.
					if (code.length() == 0) {
						nhap("Chưa nhập mã. Nhập mã bảo vệ để tặng " + tenMon + " cho " + banTen, 4);
						break;
					}
					gui(2, key, banId, code);
					cho("Đang gửi lời tặng...");
					break;
				case 5:
					String ma = chu();
					if (!maHopLe(ma)) {
						nhap("Mã bảo vệ gồm 4 - 12 chữ hoặc số. Nhập mã bảo vệ mới", 5);
						return;
					}
					maMoi = ma;
					nhap("Nhập lại mã bảo vệ mới", 6);
					return;
				case 6:
					// On a mismatch the first entry is dropped and entry restarts at act 5; on a
					// match op 5 also sends maCu, set by act 7 or left empty.
					if (!chu().equals(maMoi)) {
						maMoi = "";
						nhap("Hai lần nhập không khớp. Nhập mã bảo vệ mới (4 - 12 chữ hoặc số)", 5);
						return;
					}
					gui(5, 0, 0, maMoi);
					cho("Đang lưu mã bảo vệ...");
					break;
				case 7:
					String hienTai = chu();
					if (hienTai.length() == 0) {
						nhap("Nhập mã bảo vệ hiện tại", 7);
						break;
					}
					// Change flow: the current code is stored, then the new code is asked for
					// twice through acts 5 and 6.
					maCu = hienTai;
					nhap("Nhập mã bảo vệ mới (4 - 12 chữ hoặc số)", 5);
					return;
				case 8:
					maCu = "";
					maMoi = "";
					veMenu();
					return;
			}
		} catch (Throwable ignore) {
		}
	}

	static void msg(DataInputStream inputStream) {
		try {
			int op = inputStream.readByte();
			if (op == 0) {
				String e = inputStream.readUTF();
				// The menu row that asked (MÃ BẢO VỆ) opens its list again under the result.
				veMenu();
				bao(e);
				// Làm mới lưới đồ đang mở sau khi tặng xong.
				if (GridPanel.active != null && selnoVo.Game.currentScreen == GridPanel.active && GridPanel.active.items != null && GridPanel.active.items.size() > 0) {
					// Clamps the selection to the last item, e.g. index 5 with 5 items becomes 4,
					// before refreshing.
					if (GridPanel.active.selectedIndex >= GridPanel.active.items.size()) {
						GridPanel.active.selectedIndex = GridPanel.active.items.size() - 1;
					}
					GridPanel.active.refresh();
				}
			} else if (op == 1) {
				key = inputStream.readInt();
				tenMon = inputStream.readUTF();
				// Unsigned count, 0 to 255 entries, each an id and a label that becomes an act 2
				// menu entry.
				int count = inputStream.readUnsignedByte();
				Vector items = new Vector();
				for (int i = 0; i < count; i++) {
					int id = inputStream.readInt();
					String ten = inputStream.readUTF();
					items.addElement(new MenuItem(ten, new TangAct(2, id, 0, ten)));
				}
				selnoVo.Game.closeDialog();
				if (items.size() == 0) {
					bao("Không có bạn bè nào đang online để nhận " + tenMon + ".");
				} else {
					selnoVo.Game.menu.show(items, 2);
				}
			} else if (op == 2) {
				int id = inputStream.readInt();
				String chu = inputStream.readUTF();
				String monTen = inputStream.readUTF();
				String loi = inputStream.readUTF();
				// Accepting sends op 3 with 1 and declining with 0; the note appears in
				// parentheses only when non-empty.
				selnoVo.Game.showConfirm(chu + " muốn tặng bạn " + monTen + (loi.length() > 0 ? " (" + loi + ")" : "") + ". Bạn có đồng ý nhận không?", new TangAct(3, id, 1, null), new TangAct(3, id, 0, null));
			} else if (op == 3) {
				// A non-zero byte opens the change flow (act 7); zero opens creation (act 5).
				boolean success = inputStream.readByte() != 0;
				selnoVo.Game.closeDialog();
				maCu = "";
				maMoi = "";
				if (success) {
					nhap("Đổi mã bảo vệ: nhập mã hiện tại", 7);
				} else {
					nhap("Tạo mã bảo vệ (4 - 12 chữ hoặc số) để tặng đồ cho bạn bè", 5);
				}
			}
		} catch (Throwable ignore) {
		}
	}

	static void levelCongThuc(DataInputStream inputStream) {
		try {
			int count = inputStream.readUnsignedByte();
			for (int i = 0; i < count; i++) {
				short level = inputStream.readShort();
				// Each short is read even when no entry takes it, so the stream stays aligned; the
				// i-th value goes to the i-th formula entry.
				if (FormulaTable.instance != null && i < FormulaTable.instance.entries.size()) {
					((FormulaEntry) FormulaTable.instance.entries.elementAt(i)).value = level;
				}
			}
		} catch (Throwable ignore) {
		}
	}
}
