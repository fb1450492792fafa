package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Quantity prompts and packets for buying, using and stat points, plus the handler for the
 * server's limit and count updates.
 */
public final class SoLuong {

    public static boolean svMoi = false;
    public static int RUONG_MAX = 30000;
    public static int MUA_MAX = 10000;
    public static int ITEM_MAX = 99;
    // server cho phép gửi số lượng vật phẩm lớn hơn 127 bằng gói mở rộng
    public static boolean itemMoi = false;

    // định dạng số với dấu chấm ngăn cách hàng nghìn
    static String so(int n) {
        String s = String.valueOf(n < 0 ? -n : n);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // A dot goes before every group of three digits counted from the right, e.g. 1234567
            // gives "1.234.567".
            if (i > 0 && (s.length() - i) % 3 == 0) sb.append('.');
            sb.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + sb.toString();
    }

    // SL hiện đang có của 1 vật phẩm trong rương. -1 nếu chưa nạp rương
    static int dangCo(int qual) {
        Vector rs = Assets.inventory;
        if (rs == null) return -1;
        for (int i = 0; i < rs.size(); i++) {
            Item q = (Item) rs.elementAt(i);
            // Only the low 16 bits are compared, because ids stored as short (see msg) turn
            // negative above 32767.
            if (q != null && q.hasIcon && (q.itemId & 0xFFFF) == (qual & 0xFFFF))
                return q.stackCount;
        }
        return 0;
    }

    // loại hộp thoại hỏi số lượng
    static final int KV = 1, FR = 2, AA = 3, MN = 4;
    /**
     * Prompt state is shared, so only one quantity prompt can be pending; hoiOk reads whatever hoi
     * stored last.
     */
    static int hLoai, hPhu, hMin, hMax;
    static Object hDich;
    static Item hIt;
    static TileInfo hFp;

    private SoLuong() {}

    // Mở hộp thoại hỏi số lượng; kết quả được xử lý trong hoiOk
    static void hoi(int mode, Object obj, int side, String prompt, int min, int cap, String prefill,
                            Item item, TileInfo tile
                            ) {
        // hMax is raised to min so the clamp in hoiOk always has a non-empty range.
        hLoai = mode; hDich = obj; hPhu = side; hMin = min; hMax = Math.max(min, cap);
        hIt = item; hFp = tile;
        Dialog d = Game.inputDialog;
        d.show(prompt,
                new SlAct(5, null, 0), new SlAct(6, null, 0), 1);
        if (prefill != null) d.textField.setText(prefill);
        Game.currentDialog = d;
    }

    // read the entered number (digits only), clamp to range and dispatch by prompt type
    static void hoiOk()  {
        String raw = null;
        try { raw = Game.inputDialog.textField.getText(); } catch (Throwable t) {
        }
        // The dialog is closed before parsing, so every early return below still leaves it closed.
        Game.closeDialog();
        String s = raw;
        if (s == null) return;
        s = s.trim();
        int v = 0, any = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                any++;
                // Saturate before multiplying: 214748363 * 10 + 9 = 2147483639 still fits in an
                // int, so v never overflows and a longer entry becomes Integer.MAX_VALUE.
                if (v > 214748363) { v = Integer.MAX_VALUE; break; }
                v = v * 10 + (c - '0');
            }
        }
        // AA prompts have min 0, so an empty entry there means zero and clears the mark in aaXong.
        if (any == 0) {
            // no digits: only AA accepts zero
            if (hLoai != AA) return;
            v = 0;
        }
        // min is applied last, so it wins if the two bounds ever cross.
        if (v > hMax) v = hMax;
        if (v < hMin) v = hMin;
        try {
            if (hLoai == KV) kvXacNhan((ItemListScreen) hDich, hPhu, v);
            else if (hLoai == FR) frXong((ShopScreen2) hDich, hFp, v);
            else if (hLoai == AA) aaXong((GridPanel) hDich, hIt, v);
            else if (hLoai == MN) mnXong((Points) hDich, hPhu, v);
        } catch (Throwable t) {
        }
    }

    // có cả giá vàng và ngọc -> cho chọn loại tiền, không thì mua luôn
    public static void kvChon(ItemListScreen screen)  {
        try {
            Item f = screen.getSelectedItem();
            if (f == null) return;
            if (f.goldPrice != -1 && f.gemPrice != -1) {
                Vector m = new Vector();
                m.addElement(new MenuItem(DateUtil.goldLabel(), new SlAct(1, screen, 0)));
                m.addElement(new MenuItem(DateUtil.gemLabel(), new SlAct(1, screen, 1)));
                Game.menu.show(m, 0);
                return;
            }
            kvMua(screen, f.goldPrice != -1 ? 0 : 1);
        } catch (Throwable t) {
        }
    }

    // vpos == 0 = vàng; khác 0 = ngọc
    public static void kvMua(ItemListScreen screen, int vpos) {
        try {
            Item f = screen.getSelectedItem();
            if (f == null) return;
            if (!f.isSelected) {
                if (vpos == 0) new BuyGoldAction(screen).run();
                else new BuyGemAction(screen).run();
                return;
            }
            int price = vpos == 0 ? f.goldPrice : f.gemPrice;
            if (price < 0) return;
            // Trần mua lấy sức chứa. Trừ phần đang có trong rương khi client biết SL hiện tại.
            int CAP = MUA_MAX;
            int owned = dangCo(f.itemId);
            // Room left in the chest, e.g. RUONG_MAX 30000 and 29990 owned gives 10; when owned is
            // -1 only MUA_MAX applies.
            if (owned >= 0) CAP = Math.min(CAP, RUONG_MAX - owned);
            // The normal packet carries the amount in one byte, so 255 is the most it can hold.
            if (!svMoi && CAP > 255) CAP = 255;
            if (owned >= RUONG_MAX) {
                Game.showMessage(f.name + " trong r" + '\u01b0' + "\u01a1ng " + "\u0111\u00e3" + " " + "\u0111\u1ea7y" + " " + "(t"
                        + "\u1ed1" + "i" + " " + "\u0111a" + " " + so(RUONG_MAX) + ").");
                return;
            }
            Character m = TerrainMidlet.network;
            // Without a character, money counts as unlimited and only the capacity limits the
            // amount.
            int xu = m == null ? Integer.MAX_VALUE : (vpos == 0 ? m.posX : m.posY);
            if (price > 0) CAP = TienFx.muaToiDa(CAP, xu, vpos == 0, price);
            if (CAP < 1) {
                Game.showMessage(DateUtil.notEnoughText());
                return;
            }
            hoi(KV, screen, vpos,
                    "Mua nhi" + "\u1ec1u" + " " + "(t\u1ed1i \u0111a " + so(CAP) + ")", 1, CAP, null, f, null);
        } catch (Throwable t) {
        }
    }

    // Hỏi xác nhận trước khi gửi yêu cầu mua
    static void kvXacNhan(ItemListScreen screen, int vpos, int sl) {
        Item f = screen.getSelectedItem();
        if (f == null || sl < 1) return;
        int price = vpos == 0 ? f.goldPrice : f.gemPrice;
        Game.showMessage(DateUtil.confirmText() + TienFx.soTong(sl, price) + ' ' + (vpos == 0 ? DateUtil.xuUnit() : DateUtil.luongUnit()) + " cho "
                + so(sl) + ' ' + f.name + '?',
                new SlAct(2, screen, vpos, sl));
    }

    static void kvGui(ItemListScreen screen, int vpos, int sl)  {
        try {
            Item f = screen.getSelectedItem();
            if (f == null) return;
            Game.showMessage(DateUtil.sendingText());
            f.upgradeLevel = 0;
            f.isHighlighted = false;
            // gói thường chở số lượng trong 1 byte. SL > 255
            // + server có sức chứa mới -> dùng gói mở rộng
            if (sl <= 255 || !svMoi) {
                Messenger.getInstance().send((byte) 1, (byte) vpos, (byte) f.itemId, (byte) Math.min(sl,
                        255));
                return;
            }
            Message m = new Message((byte) -3);
            DataOutputStream du = m.stream();
            du.writeByte(1);
            du.writeByte(vpos);
            du.writeByte(f.itemId);
            // Placeholder byte where the normal packet carries the amount; the real amount follows
            // as an int.
            du.writeByte(0);
            du.writeInt(sl);
            GameConnection.getInstance().send(m);
        } catch (Throwable t) {
        }
    }

    public static boolean frMua(ShopScreen2 shop)  {
        try {
            if (shop == null || shop.confirming) return false;
            TileInfo tile = ShopScreen2.selectedItem();
            if (tile == null || (!VpFx.la(tile.type) && tile.type >= 36) || tile.isBlocking || tile.level >= ITEM_MAX) return false;
            int CAP = ITEM_MAX - tile.level;
            // A byte amount is signed on the wire, so 127 is the most an older server can receive.
            if (!itemMoi && CAP > 127) CAP = 127;
            hoi(FR, shop, 0,
                    "Mua nhi" + "\u1ec1u" + " " + "(t\u1ed1i \u0111a " + so(CAP) + ")", 1, CAP, null, null, tile);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    static void frXong(ShopScreen2 shop, TileInfo tile, int sl) {
        if (tile == null || sl < 1) return;
        // -1 means no price in that currency, so the other currency is used directly without a
        // menu.
        if (tile.posX == -1 || tile.posY == -1) {
            frGui(tile, tile.posX != -1 ? 0 : 1, sl);
            return;
        }
        // có cả giá vàng và ngọc -> để người chơi chọn tiền nào bỏ ra
        Vector m = new Vector();
        m.addElement(new MenuItem(so(sl * tile.posX) + ' ' + DateUtil.xuUnit(),
                new SlAct(4, tile, 0, sl)));
        m.addElement(new MenuItem(so(sl * tile.posY) + ' ' + DateUtil.luongUnit(),
                new SlAct(4, tile, 1, sl)));
        Game.menu.show(m, 0);
    }

    static void frGui(TileInfo tile, int vpos, int sl)  {
        try {
            Game.menu.names = false;
            Character m = TerrainMidlet.network;
            int price = vpos == 0 ? tile.posX : tile.posY;
            if (price < 0 || m == null) return;
            int xu = vpos == 0 ? m.posX : m.posY;
            // không đủ tiền cho số lượng đã chọn
            if (price > 0 && sl > xu / price) {
                Game.showMessage(DateUtil.notEnoughText());
                return;
            }
            // số lượng > 127 chỉ gửi được bằng gói 0x48 mang số lượng dạng int
            if (sl > 127 && itemMoi) {
                Message m2 = new Message((byte) 0x48);
                DataOutputStream du = m2.stream();
                du.writeByte(vpos);      // 0 = vàng, 1 = ngọc
                du.writeByte(tile.type);
                du.writeByte(0);
                du.writeInt(sl);
                GameConnection.getInstance().send(m2);
            } else {
                Messenger.getInstance().buyItem((byte) vpos, tile.type, (byte) sl);
            }
            ShopScreen2.resetCounts();
        } catch (Throwable t) {
        }
    }

    // Hỏi số lượng muốn dùng; điền sẵn lượng đã chọn trước đó nếu có.
    // Trả về true khi đã mở hộp thoại hỏi
    public static boolean aaChon(GridPanel grid)  {
        try {
            if (grid == null || grid.closed || grid.items == null || grid.items.size() == 0) return false;
            Item f = grid.getSelectedItem();
            if (f == null || f.stackCount <= 1) return false;
            int CAP = Math.min(f.stackCount, RUONG_MAX);
            // Prefill the previously chosen count, capped at CAP, e.g. 50 chosen of 20 owned shows
            // 20.
            int prev = f.isHighlighted && f.upgradeLevel > 0 ? Math.min(f.upgradeLevel, CAP) : 1;
            hoi(AA, grid, 0,
                    DateUtil.quantityTitle() + " (c\u00f3 " + so(f.stackCount) + ")", 0, CAP, String.valueOf(prev), f, null);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    static void aaXong(GridPanel grid, Item f, int sl) {
        if (f == null) return;
        f.upgradeLevel = sl;
        // Zero unmarks the item, so aaDung skips it.
        f.isHighlighted = sl > 0;
        grid.count = sl;
    }

    /** Server mới: gửi các vật phẩm đã đánh dấu cùng số lượng trong một gói 0x11.
     *  Trả true khi đã gửi.
     */
    public static boolean aaDung(GridPanel grid)  {
        try {
            if (!svMoi || grid == null || grid.items == null || grid.items.size() == 0) return false;
            int n = 0;
            boolean timThay = false;
            for (int i = 0; i < grid.items.size(); i++) {
                Item f = (Item) grid.items.elementAt(i);
                if (f.isHighlighted) {
                    n++;
                    if (f.hasIcon) timThay = true;
                }
            }
            // The count byte goes before the entries, so marked items are counted first; at least
            // one must have an icon.
            if (!timThay || n == 0) return false;
            Message m = new Message((byte) 17);
            DataOutputStream du = m.stream();
            du.writeByte(0);
            du.writeByte(n);
            for (int i = 0; i < grid.items.size(); i++) {
                Item f = (Item) grid.items.elementAt(i);
                if (!f.isHighlighted) continue;
                // Icon items send their itemId, others send their tier.
                int ma = f.hasIcon ? f.itemId : f.tier;
                // 4 byte id / 4 byte số lượng
                du.writeInt(ma);
                // Unset counts are sent as 1.
                du.writeInt(f.upgradeLevel > 0 ? f.upgradeLevel : 1);
                // Marks are cleared as they are written, so a second call sends nothing.
                f.isHighlighted = false;
            }
            grid.sent = true;
            grid.pending = 0;
            GameConnection.getInstance().send(m);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    // hỏi số điểm muốn cộng vào chỉ số đang chọn
    public static boolean mnCong(Points points)  {
        try {
            Character m = TerrainMidlet.network;
            if (m == null || m.power <= 0) return false;
            String[] tenL = {DateUtil.firstStatName(), DateUtil.secondStatName(), DateUtil.thirdStatName(), DateUtil.fourthStatName(), DateUtil.fifthStatName()};
            int b = points.selected;
            hoi(MN, points, b,
                    "C\u1ed9ng " + (b >= 0 && b < 5 ? tenL[b] : "\u0111i\u1ec3m") + " (c\u00f2n " + so(m.power) + " \u0111i\u1ec3m)", 1, m.power, null, null,
                    null);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    static void mnXong(Points points, int b, int sl)  {
        Character m = TerrainMidlet.network;
        if (m == null) return;
        points.selected = b;
        // The loop stops when points run out, so a stale sl above the remaining points spends only
        // what is left.
        for (int i = 0; i < sl && m.power > 0; i++) points.spend();
    }

    // không mở được hộp thoại thì cộng từng điểm
    public static void mnPlus(Points points) {
        // If the prompt cannot open, one point is spent as before.
        if (!mnCong(points)) points.spend();
    }

    // giảm một nửa khi máy chạy chế độ chất lượng thấp
    public static int fqH(int n) {
        // Right shift halves and rounds down, e.g. 7 gives 3.
        return !Game.highQuality ? n >> 1 : n;
    }

    // chỉ chạy callback đầu tiên
    public static void luuTB(String sav,  Callback fn, Callback dorr)  {
        try {
            // Exceptions from the callback are discarded.
            if (fn != null) fn.run();
        } catch (Throwable t) {
        }
    }

    static void msg(int ma, DataInputStream in)  throws IOException {
        // 3: server báo các giới hạn mới
        if (ma == 3) {
            svMoi = true;
            // Each limit is optional and read only when four bytes remain; zero or negative values
            // keep the current limit.
            if (in.available() >= 4) { int v = in.readInt(); if (v > 0) RUONG_MAX = v; }
            if (in.available() >= 4) { int v = in.readInt(); if (v > 0) MUA_MAX = v; }
            // A third value also switches shop buys to the int-amount packet.
            if (in.available() >= 4) { int v = in.readInt(); if (v > 0) { ITEM_MAX = v; itemMoi = true; } }
            return;
        }
        // 16: cập nhật số lượng đang có của vật phẩm cửa hàng
        if (ma == 16) {
            // A count byte, then pairs of an id byte and an int; the int is read even when the
            // tile is skipped, keeping the stream aligned.
            int n = in.readUnsignedByte();
            for (int i = 0; i < n; i++) {
                int id = in.readUnsignedByte();
                int v = in.readInt();
                try {
                    TileInfo tile = ShopScreen2.itemAt(id);
                    if (tile != null && id > 1) tile.level = v;
                } catch (Throwable t) {
                }
            }
            return;
        }
        // còn lại: cập nhật một vật phẩm trong rương
        int id = in.readUnsignedShort();
        int st = in.readInt();
        String name = in.readUTF();
        String desc = in.readUTF();
        Vector list = Assets.inventory;
        if (list == null) return;
        Item found = null;
        for (int i = 0; i < list.size(); i++) {
            Item f = (Item) list.elementAt(i);
            if (f != null && f.hasIcon && (f.itemId & 0xFFFF) == id) {
                found = f;
                break;
            }
        }
        if (st <= 0) {
            if (found != null) {
                list.removeElement(found);
                // The item is also dropped from the shop list so no screen keeps the removed
                // entry.
                if (Assets.instance != null && Assets.instance.items != null) Assets.instance.items.removeElement(found);
            }
        } else if (found != null) {
            found.stackCount = st;
        } else {
            Item m = new Item();
            // Ids above 32767 become negative here, which is why lookups mask with 0xFFFF.
            m.itemId = (short) id;
            m.iconIndex = (short) id;
            m.name = name;
            m.description = desc;
            m.hasIcon = true;
            m.stackCount = st;
            Assets.addItem(m, true);
        }
        if (GridPanel.active != null) {
            GridPanel.active.refresh();
            // giữ lựa chọn trong phạm vi danh sách mới
            if (GridPanel.active.selectedIndex >= list.size())
                GridPanel.active.selectedIndex = list.size() > 0 ? list.size() - 1 : 0;
            if (Game.currentScreen == GridPanel.active && list.size() > 0) GridPanel.active.refreshSelection();
        }
    }
}
