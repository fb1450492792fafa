/*
 * Keeps the last 100 chat messages in a ring buffer with time, speaker name and text, and shows
 * them in a popup. ghi appends, dong turns the buffer into wrapped lines oldest first, and mo
 * opens them in a CtPop. ve and veTran draw the history icon with a message count at two screen
 * positions, and cham and chamTran open the popup on a tap near the matching icon. Both tap
 * handlers first send any chat queued in cho through xuLy.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatLog {
    static final int MAX = 100; // số tin giữ lại tối đa
    /**
     * Parallel arrays indexed by slot; dau is the oldest slot, so the number filled, and ver
     * counts every write.
     */
    static final String[] TEN = new String[MAX];
    static final String[] ND = new String[MAX];
    static final String[] GIO = new String[MAX];
    static int dau;
    static int so;
    static int ver;
    static Image icon;
    static boolean iconTried;
    static final int X = 86; // vị trí biểu tượng khi vẽ bằng ve
    static final int Y = 10;
    static final int XT = 102; // vị trí biểu tượng khi vẽ bằng veTran
    static final int YT = 5;
    /**
     * Chat waiting to be sent; xuLy sends and clears it on the next tap check.
     */
    static volatile String cho;
    /**
     * Frame when veTran last drew its icon; chamTran accepts taps only within 3 frames of it.
     */
    static int veF = -100;

    private ChatLog() {
    }

    /**
     * Zero-pads to two digits, so 7 gives 07.
     */
    static String hai(int v) { return v < 10 ? "0" + v : String.valueOf(v); }

    static String tenCua(int id) { // tên người nói theo id người chơi
        try {
            // The player's own id gives the network name, then room members are searched;
            // otherwise the id is shown after '#'.
            if (TerrainMidlet0.laToi(id)) return TerrainMidlet.network.name;
            Vector npcs = Fonts.instance != null ? Fonts.instance.players : null;
            if (npcs != null) for (int i = 0; i < npcs.size(); i++) {
                Character n = (Character) npcs.elementAt(i);
                if (n != null && n.index == id && n.name != null && n.name.length() > 0) return n.name;
            }
        } catch (Throwable t) {
        }
        return "#" + id;
    }

    public static void ghi(String text, int peopleID) {
        try {
            if (text == null || text.length() == 0) return;
            // While not full, writes after the newest; when full, overwrites the oldest at dau and
            // advances dau, so with 100 stored and dau 0, slot 0 is replaced and dau becomes 1.
            int slot = so < MAX ? (dau + so) % MAX : dau;
            Calendar now = Calendar.getInstance();
            GIO[slot] = hai(now.get(Calendar.HOUR_OF_DAY)) + ":"
                    + hai(now.get(Calendar.MINUTE));
            TEN[slot] = tenCua(peopleID);
            ND[slot] = text;
            if (so < MAX) {
                so++;
            } else {
                dau = (dau + 1) % MAX;
            }
            ver++;
        } catch (Throwable t) {
        }
    }

    static Image icon() {
        // Loading is tried only once; on failure icon stays null and callers draw nothing.
        if (icon == null && !iconTried) {
            iconTried = true;
            try {
                icon = Image.createImage("/ui/chatls.png");
            } catch (Throwable t) {
            }
        }
        return icon;
    }

    public static void ve(Graphics g) {
        DauGiaiFx.vePhong(g);
        try {
            if (!Game.touchScreen) return;
            Image img = icon();
            if (img == null) return;
            g.drawImage(img, X, Y, 0);
            if (so > 0) {
                // The count shown is capped at 99.
                String txt = so > 99 ? "99" : String.valueOf(so);
                FontDraw.smallFont.drawString(g, txt, X + 12, Y + 8, 0);
            }
        } catch (Throwable t) {
        }
    }

    public static void cham() {
        try {
            xuLy();
            // A tap claimed by DauGiaiFx comes first and ends the chat check.
            if (DauGiaiFx.chamPhong()) return;
            if (Game.touchScreen && Game.pointerReleased && Game.popup == null
                    && Game.pointerIn(82, 0, 40, 50)) {
                // Consuming the click keeps other handlers from acting on the same tap.
                Game.pointerReleased = false;
                mo();
            }
        } catch (Throwable t) {
        }
    }

    public static void mo() {
        Game.popup = new CtPop(dong(), "L\u1ecbch s\u1eed chat", true);
    }

    static String[] dong() { // dựng các dòng lịch sử chat, ngắt theo bề rộng màn hình
        Vector lines = new Vector();
        int w = Game.width - 44;
        if (so == 0) lines.addElement("Ch\u01b0a c\u00f3 tin chat n\u00e0o trong ph\u00f2ng.");
        for (int i = 0; i < so; i++) {
            int slot = (dau + i) % MAX;
            String line = GIO[slot] + " " + TEN[slot] + ": " + ND[slot];
            String[] wrapped = FontDraw.smallFont.wrap(line, w);
            for (int j = 0; j < wrapped.length; j++)
                lines.addElement(j == 0 ? wrapped[j] : "   " + wrapped[j]); // dòng nối thụt
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    public static void veTran(Graphics g) {
        try {
            Image img = icon();
            if (img == null) return;
            veF = Game.tick;
            g.drawImage(img, XT, YT, 0);
            if (so > 0) {
                String txt = so > 99 ? "99" : String.valueOf(so);
                FontDraw.smallFont.drawString(g, txt, XT + 12, YT + 8, 0);
            }
        } catch (Throwable t) {
        }
    }

    public static boolean chamTran() {
        try {
            xuLy();
            if (DauGiaiFx.chamTran()) return true;
            // Taps that moved 10 pixels or more sideways since the press count as drags and are
            // ignored.
            int dialogDelta = Game.pointerX - Game.pointerStartX;
            if (dialogDelta < 0) dialogDelta = -dialogDelta;
            int age = Game.tick - veF;
            if (Game.touchScreen && Game.pointerReleased && Game.popup == null && age >= 0 && age <= 3
                    && dialogDelta < 10
                    && Game.pointerIn(XT - 2, 0, 38, 45)) {
                Game.pointerReleased = false;
                mo();
                return true;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    static void xuLy() {
        // Read once and cleared before sending, so a message is sent at most once even if sendChat
        // throws.
        String msg = cho;
        if (msg == null) return;
        cho = null;
        try {
            Messenger.getInstance().sendChat(msg);
        } catch (Throwable t) {
        }
    }
}
