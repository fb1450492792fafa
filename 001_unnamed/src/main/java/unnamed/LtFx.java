/*
 * Tracks in-battle auto-item and lock state from server messages and mirrors the lock into
 * Fighter.locked. It hides the timer when gio receives 0, and adds a menu toggle whose callback
 * sends the chat command.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LtFx {
    private LtFx() {}

    static boolean khongGio, trongLt, autoBat, khoa;

    static void datLai() { khongGio = false; trongLt = false; autoBat = false; khoa = false; }

    /**
     * Leaving the battle clears trongLt and releases a lock set through khoa before the timer
     * state changes.
     */
    public static void gio(TimerView m, byte str) { khongGio = (str == 0); trongLt = false; if (khoa) Fighter.locked = false; khoa = false; m.setState(str); }

    public static void ve(TimerView m, Graphics g) {
        if (!khongGio) m.paint(g);
        DauGiaiFx.ve(g);
    }

    /** Thêm mục bật/tắt auto item vào menu khi đang trong trận. */
    public static void menu(MenuHost h, Vector v) {
        try {
            if (trongLt) {
                String auto = autoBat ? "TẮT AUTO ITEM" : "BẬT AUTO ITEM";
                LtAct cb = new LtAct();
                // Inserted at index 1, or at 0 when the list is empty. The menu is shown even if
                // this step throws.
                v.insertElementAt(new MenuItem(auto, cb), Math.min(1, v.size()));
            }
        } catch (Throwable ignored) {}
        h.show(v);
    }

    static void msgAuto(DataInputStream ds) throws IOException {
        autoBat = (ds.readByte() != 0); trongLt = true;
        if (!autoBat && khoa) { khoa = false; Fighter.locked = false; }
    }

    static void msgKhoa(DataInputStream ds) throws IOException {
        khoa = (ds.readByte() != 0); Fighter.locked = khoa;
    }

    static void sendAutoItem() {
        try { Messenger.getInstance().sendChat("auto item"); } catch (Throwable ignored) {}
    }
}
