package unnamed;

import selnoVo.Game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Class descriptions sent by the server, shown in a popup from the
 * character select screen. Classes without a description get no menu item.
 */
public final class GioiThieuFx implements Callback {

    static final int SO = 16;

    static final String[] ten = new String[SO];
    static final String[] loi = new String[SO];
    static final String[][] dong = new String[SO][];
    static final int[] dongW = new int[SO];

    /**
     * Prefix marking heading lines (source lines that started with '#').
     */
    static final char TD = 1;

    static MenuItem nut;

    private GioiThieuFx() {
    }

    /**
     * Reads descriptions from the server:
     * byte n; { byte cls; UTF ten; UTF loi } * n
     */
    public static void msg(DataInputStream in) {
        try {
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                int cls = in.readByte();
                String t = in.readUTF();
                String l = in.readUTF();
                if (cls < 0 || cls >= SO) {
                    continue;
                }
                ten[cls] = t;
                loi[cls] = l;
                dong[cls] = null; // drop cached wrapped lines
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wraps the description into lines for the given width, cached per class.
     */
    static String[] ngat(int cls, int width) {
        if (dong[cls] != null && dongW[cls] == width) {
            return dong[cls];
        }
        Vector v = new Vector();
        String t = loi[cls];
        int pos = 0;
        while (t != null && pos <= t.length()) {
            int nl = t.indexOf('\n', pos);
            if (nl < 0) {
                nl = t.length();
            }
            String s = t.substring(pos, nl).trim();
            pos = nl + 1;
            if (s.length() == 0) {
                continue;
            }
            boolean head = s.charAt(0) == '#';
            if (head) {
                s = s.substring(1).trim();
            }
            String[] ls = FontDraw.smallFont.wrap(s, width);
            for (int j = 0; ls != null && j < ls.length; j++) {
                v.addElement(head ? TD + ls[j] : ls[j]);
            }
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        dong[cls] = out;
        dongW[cls] = width;
        return out;
    }

    /**
     * Whether a description exists for the class.
     */
    static boolean co(int cls) {
        return cls >= 0 && cls < SO && loi[cls] != null && loi[cls].length() > 0;
    }

    /**
     * Attaches the description menu item while the selected class has one.
     */
    public static void ve(CharacterSelectScreen cs, Graphics g) {
        try {
            if (co(CharacterSelectScreen.selected)) {
                if (nut == null) {
                    nut = new MenuItem("", new GioiThieuFx());
                }
                cs.centerCommand = nut;
            } else if (cs.centerCommand == nut) {
                cs.centerCommand = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens the description popup for the selected class.
     */
    public void run() {
        try {
            int cls = CharacterSelectScreen.selected;
            if (co(cls) && !(Game.popup instanceof CtPop)) {
                mo(cls);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Consumes no key presses.
     */
    public static boolean phim(CharacterSelectScreen cs) {
        return false;
    }

    /**
     * Shows the description in a CtPop popup.
     */
    static void mo(int cls) {
        String[] ls = ngat(cls, Game.width - 50);
        String t = ten[cls];
        if (t == null) {
            t = "";
        }
        CtPop d = new CtPop(ls, t);
        d.cuoi = false;
        d.dau = true;
        d.minH = 0;
        Game.popup = d;
    }
}
