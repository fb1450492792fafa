package unnamed;

import java.util.Vector;

/** Commands of the equipment screen, the chest and the recipe list. */
final class ItemAction implements Callback {
	static final int WEAR = 0, TAKE_OFF = 1, USE = 2, COUNT = 3, MENU = 4, BACK = 5;
	final int kind;
	final Object target;

	/** target: the Item (WEAR, TAKE_OFF), the GridPanel (USE, COUNT, MENU), the screen to go back to (BACK). */
	ItemAction(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	public void run() {
		if (kind == WEAR) {
			Messenger.getInstance().wearItem(((Item) target).tier);
		} else if (kind == TAKE_OFF) {
			Messenger.getInstance().takeOffItem(((Item) target).type);
		} else if (kind == USE) {
			// The selected item counts one unless a quantity was chosen; every marked item is sent.
			GridPanel p = (GridPanel) target;
			Item it = p.getSelectedItem();
			if (it != null && !it.isHighlighted) {
				it.isHighlighted = true;
				it.upgradeLevel = 1;
			}
			if (!SoLuong.aaDung(p)) selnoVo.Game.showMessage(DateUtil.failedText());
		} else if (kind == COUNT) {
			SoLuong.aaChon((GridPanel) target);
		} else if (kind == MENU) {
			GridPanel p = (GridPanel) target;
			Item it = p.getSelectedItem();
			Vector m = new Vector();
			if (it != null && it.hasIcon) {
				m.addElement(new MenuItem("Dùng", new ItemAction(USE, p)));
				m.addElement(new MenuItem(DateUtil.quantityTitle(), new ItemAction(COUNT, p)));
			}
			m.addElement(ChiTiet.ctKey(it, ChiTiet.RUONG));
			TangFx.them(m, p);
			selnoVo.Game.menu.show(m, 0);
		} else {
			((Overlay) target).onShow();
		}
	}
}
