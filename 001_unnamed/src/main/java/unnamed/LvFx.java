package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LvFx {
    private LvFx() {}

    public static boolean lv2, clv2, lv4, clv4;
    static boolean dhShort, dhInt;
    public static int max = 0xFF;
    public static int clvMax = 0x7F;

    static final int XP_O = 100; // ngưỡng độ rộng chuỗi xp

    public static int lv(DataInputStream ds) throws IOException {
        // The read width follows the last msg: 4 bytes wins over 2, and datLai returns to 1 byte.
        return lv4 ? ds.readInt() : (lv2 ? ds.readUnsignedShort() : ds.readUnsignedByte());
    }

    /** Như lv nhưng byte có dấu. */
    public static int lvB(DataInputStream ds) throws IOException {
        return lv4 ? ds.readInt() : (lv2 ? ds.readUnsignedShort() : (int) ds.readByte());
    }

    /** Byte đầu -1 → dh 2 byte, -2 → dh 4 byte; khi đó số thật nằm ở byte kế tiếp. */
    public static int dhN(DataInputStream ds) throws IOException {
        byte w = ds.readByte();
        // For example, bytes -1, 7 return 7 and make the following dhLv read 2 bytes.
        if (w == -1 || w == -2) { dhShort = true; dhInt = (w == -2); return ds.readUnsignedByte(); }
        dhShort = false; dhInt = false;
        return w;
    }

    public static int dhLv(DataInputStream ds) throws IOException {
        return dhInt ? ds.readInt() : (dhShort ? ds.readUnsignedShort() : ds.readUnsignedByte());
    }

    public static int clv(DataInputStream ds) throws IOException {
        return clv4 ? ds.readInt() : (clv2 ? ds.readUnsignedShort() : (int) ds.readByte());
    }

    static void msgClv(DataInputStream ds) throws IOException {
        clv2 = true; clvMax = ds.readUnsignedShort(); clv4 = false;
        // A trailing int, when at least 4 bytes remain, overrides the 2-byte max and switches
        // reads to 4 bytes.
        if (ds.available() >= 4) { clvMax = ds.readInt(); clv4 = true; }
    }

    static void msg(DataInputStream ds) throws IOException {
        lv2 = true; max = ds.readUnsignedShort(); lv4 = false;
        if (ds.available() >= 4) { max = ds.readInt(); lv4 = true; }
        System.out.println("[level] server bao level " + (lv4 ? 4 : 2) + " byte, toi da " + max);
    }

    static void datLai() { lv2 = false; clv2 = false; lv4 = false; clv4 = false; }

    /** Vẽ chuỗi xp; rút gọn hai vế "a/b" khi chuỗi có dấu '-' hoặc quá rộng. Lỗi thì vẽ nguyên. */
    public static void xpChu(FontDraw f, Graphics g, String xp, int x, int y, int a) {
        try {
            // A non-numeric side makes parseInt throw; the catch leaves xp unchanged. A '/' at
            // index 0 is not split.
            if (xp.indexOf('-') >= 0 || f.stringWidth(xp) > XP_O) {
                int s = xp.indexOf('/');
                if (s > 0) xp = gon(xp.substring(0, s)) + '/' + gon(xp.substring(s + 1));
            }
        } catch (Throwable ignored) {}
        f.drawString(g, xp, x, y, a);
    }

    /** Rút gọn số lớn về đơn vị "tr"; số âm là dạng nén, xem gonAm. */
    static String gon(String s) {
        int v = Integer.parseInt(s.trim());
        if (v < 0) return gonAm(v);
        // For example, 12345678 gives "12,3tr" and 123456789 gives "123tr"; values under
        // 10,000,000 keep their original text.
        if (v < 10000000) return s;
        String r = "" + (v / 1000000);
        if (v < 100000000) r += "," + (v / 100000 % 10);
        return r + "tr";
    }

    /** Số âm nén: |v| = [phần số][mũ 4 bit]; hiển thị theo bậc "tỉ". */
    static String gonAm(int v) {
        int raw = -v;
        // The value is H × 10^ho_, and cum is its digit count. For example, -410 gives H 25 and
        // ho_ 10, so Hi = 2500 and the result is "250tỉ".
        int H = raw >> 4, ho_ = raw & 0xF, dj = 1;
        for (int t = H; t >= 10; t /= 10) dj++;
        int cum = dj + ho_;
        int cu = cum >= 19 ? 18 : (cum >= 16 ? 15 : (cum >= 13 ? 12 : 9));
        String s1 = cu == 18 ? "tỉ tỉ" : (cu == 15 ? "tr tỉ" : (cu == 12 ? "k tỉ" : "tỉ"));
        int phut = ho_ - (cu - 1);
        int Hi = H;
        for (int t = 0; t < phut; t++) Hi *= 10;
        for (int t = 0; t < -phut; t++) Hi /= 10;
        // Hi counts tenths of the chosen unit; the decimal digit is shown only below 100 units.
        String s = "" + (Hi / 10);
        if (Hi < 1000) s += "," + (Hi % 10);
        return s + s1;
    }
}
