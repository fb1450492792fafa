/*
 * Keeps static state fed by server messages 80 to 87 about extra room members beyond the two
 * opponents, and uses it to freeze listed fighters, pick the camera target, set the end banner,
 * draw counter buttons and list popups, and apply a mid-match snapshot. msg only stores data.
 * camera later turns the pending list into match mode and calls apDung. ve runs each frame: it
 * calls lamDat to apply buffered terrain and fighter data once complete, then draws. chamPhong and
 * chamTran handle taps and open popups through mo. All state lives in static fields shared by
 * these methods.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DauGiaiFx {
    /**
     * phong is set by message 80 and thuong by message 83; either one enables the room counter,
     * seat hiding and chat bubbles.
     */
    static boolean phong, thuong;
    /**
     * Room slot indexes from message 83, consulted through laGkPhong only when phong is false.
     */
    static byte[] gkPhong = new byte[0];
    /**
     * Fighter slot indexes from message 81; emptied when message 80 clears phong or when camera
     * runs with nothing pending.
     */
    static byte[] gk = new byte[0];
    /**
     * cho marks a list that has arrived but is not yet applied; camera consumes it and sets tran
     * for the match.
     */
    static boolean cho, tran;
    /**
     * Reset to -2 by each new list; ketQua treats -1 as a draw and values of 0 or more as a
     * fighter index.
     */
    static int thang = -2;
    static Image mat, nut;
    static boolean matT, nutT;
    /**
     * With phong, room indexes at or above SO_DOI_THU count. NW by NH is both the button size and
     * one frame of the nut sheet, with the normal frame at x 0 and the highlighted one at x NW.
     */
    static final int SO_DOI_THU = 2, NW = 46, NH = 22;
    /**
     * Game.tick of the last ve draw; chamTran accepts a tap only within 3 ticks of it.
     */
    static int veF = -100;
    static boolean giua;
    /**
     * datCan is the record count announced by message 84, datCo counts records received through
     * 85, and dat holds them as {op, x, y, arg}.
     */
    static int datCan, datCo;
    static Vector dat = new Vector();
    /**
     * Rows of {slot, x, y, flag} from message 84, applied to fighters in lamDat.
     */
    static int[][] dtGiua = new int[0][];
    /**
     * giuaLuc starts the 12 s wait for the level in lamDat; xongLuc starts the 4 s notice in
     * veTiSo.
     */
    static long giuaLuc, xongLuc;
    /**
     * Server total from message 86; -1 means none received, so counts and lists fall back to local
     * data.
     */
    static int matTong = -1;
    static Vector matTen = new Vector();
    static String tiSo = "";
    /**
     * Maps the arg of an op 0 record, 0 to 9, to the block kind dao uses.
     */
    static final int[] DAN_HO = { 2, 1, 11, 0, 10, 9, 6, 7, 25, 3 };
    static final int Y_PHONG = 6, Y_TRAN = 4;

    private DauGiaiFx() {
    }

    /**
     * Reads fields in exactly the order the server writes them; an unknown type reads nothing,
     * which leaves the stream positioned at that message's payload.
     */
    static void msg(int type, DataInputStream is) throws IOException {
        if (type == 80) {
            // Message 80 always drops the type 86 data and any pending snapshot, but clears the
            // list and match flags only when the flag turns off.
            phong = is.readByte() == 1;
            if (!phong) {
                gk = new byte[0];
                cho = false;
                tran = false;
            }
            matTong = -1;
            matTen = new Vector();
            giua = false;
            dat.removeAllElements();
        } else if (type == 81) {
            int n = is.readUnsignedByte();
            byte[] o = new byte[n];
            for (int i = 0; i < n; i++)
                o[i] = is.readByte();
            // The array is assigned only after the whole list is read, so an IOException partway
            // leaves the old list in place.
            gk = o;
            cho = true;
            thang = -2;
            // If a match is already running, newly listed slots are frozen at once instead of
            // waiting for camera.
            if (tran)
                apDung();
        } else if (type == 82) {
            thang = is.readByte();
        } else if (type == 84) {
            int sb = is.readUnsignedByte();
            int[][] bs = new int[sb][];
            for (int i = 0; i < sb; i++) {
                int kind = is.readUnsignedByte();
                int x = is.readShort();
                int y = is.readShort();
                int f = is.readByte();
                bs[i] = new int[] { kind, x, y, f };
            }
            int nd = is.readInt();
            // One trailing byte of message 84 is read and discarded.
            is.readByte();
            // A new snapshot discards buffered records and resets the count, so the records in
            // message 85 must arrive after 84.
            dtGiua = bs;
            datCan = nd;
            dat.removeAllElements();
            datCo = 0;
            giua = true;
            giuaLuc = System.currentTimeMillis();
        } else if (type == 85) {
            int len = is.readUnsignedShort();
            for (int i = 0; i < len; i++) {
                int op = is.readByte();
                int x = is.readShort();
                int y = is.readShort();
                int arg = is.readShort();
                dat.addElement(new int[] { op, x, y, arg });
            }
            // Records may span several 85 messages; for example datCan 30 is met after batches of
            // 20 and 10.
            datCo += len;
        } else if (type == 86) {
            int n = is.readInt();
            int sv = is.readUnsignedByte();
            Vector v = new Vector();
            for (int i = 0; i < sv; i++)
                v.addElement(is.readUTF());
            matTen = v;
            matTong = n;
        } else if (type == 87) {
            tiSo = is.readUTF();
        } else if (type == 83) {
            boolean t = is.readByte() == 1;
            int n = is.readUnsignedByte();
            byte[] o = new byte[n];
            for (int i = 0; i < n; i++)
                o[i] = is.readByte();
            // Like message 81, the flag and list are stored only after the full read succeeds.
            thuong = t;
            gkPhong = o;
        }
    }

    static boolean laGkPhong(int idx) {
        final byte[] re = gkPhong;
        for (int i = 0; i < re.length; i++)
            if (re[i] == idx)
                return true;
        return false;
    }

    /**
     * With phong, any room index of 2 or more counts, so -1 from oPhong fails; otherwise the index
     * must be non-negative and listed in gkPhong while thuong is set.
     */
    static boolean gkO(int idx) {
        if (phong)
            return idx >= SO_DOI_THU;
        return thuong && idx >= 0 && laGkPhong(idx);
    }

    static boolean la(int idx) {
        final byte[] re = gk;
        for (int i = 0; i < re.length; i++)
            if (re[i] == idx)
                return true;
        return false;
    }

    /**
     * True only in match mode with a non-empty list that contains the local slot.
     */
    static boolean laMinh() {
        return tran && gk.length > 0 && la(GameScreen.myIndex);
    }

    /**
     * Each listed slot inside the array with a fighter is made inactive, set to state 5 with its
     * timer at 0, and stopped; other entries are skipped.
     */
    static void apDung() {
        Fighter[] fs = Battlefield.fighters;
        if (fs == null)
            return;
        final byte[] re = gk;
        for (int i = 0; i < re.length; i++) {
            int s = re[i];
            if (s >= 0 && s < fs.length && fs[s] != null) {
                Fighter f = fs[s];
                f.active = false;
                f.state = 5;
                f.stateTime = 0;
                f.moving = false;
            }
        }
    }

    /**
     * Consumes the pending flag. If the requested slot is itself listed, the camera moves to the
     * first non-null, unlisted fighter; for example, with gk {0} and fighters 0 to 3 present, idx
     * 0 becomes 1. If every fighter is listed, idx is unchanged. Any exception is swallowed, so
     * select still runs.
     */
    public static void camera(Screen sc, int idx) {
        try {
            tiSo = "";
            if (cho) {
                cho = false;
                tran = true;
                apDung();
                if (la(idx)) {
                    Fighter[] fs = Battlefield.fighters;
                    for (int i = 0; i < fs.length; i++) {
                        if (fs[i] == null)
                            continue;
                        if (!la(i)) {
                            idx = i;
                            break;
                        }
                    }
                }
            } else {
                tran = false;
                gk = new byte[0];
            }
        } catch (Throwable t) {
        }
        sc.select(idx);
    }

    /**
     * The winner's name is read before se.finish runs; the banner is set afterwards only when the
     * local slot is listed, choosing the winner's name, the draw text for -1, or a generic ending.
     * tran is cleared last.
     */
    public static void ketQua(GameScreen se, byte nguoi, int doi) {
        boolean minh = false;
        String tenMy = null;
        try {
            minh = laMinh();
            if (minh && thang >= 0 && Battlefield.fighters != null && thang < Battlefield.fighters.length
                    && Battlefield.fighters[thang] != null) {
                tenMy = Battlefield.fighters[thang].name;
            }
        } catch (Throwable t) {
        }
        se.finish(nguoi, doi);
        try {
            if (minh) {
                GameScreen.banner = tenMy != null ? tenMy.toUpperCase() + " " + "TH\u1eaeNG !"
                        : thang == -1 ? "H\u00d2A !" : "K\u1ebeT TH\u00daC TR\u1eacN !";
            }
        } catch (Throwable t2) {
        }
        tran = false;
    }

    /**
     * -1 when there is no room or the character is not in it.
     */
    static int oPhong(Character c) {
        Fonts w = Fonts.instance;
        if (w == null || w.players == null)
            return -1;
        return w.players.indexOf(c);
    }

    /**
     * Returns -1 for characters in counted slots, so they show no seat id. Any failure falls back
     * to c.index.
     */
    public static int gheHien(Character c) {
        try {
            // oPhong returning -1 makes gkO false, so characters outside the room keep their
            // index.
            if ((phong || thuong) && gkO(oPhong(c)))
                return -1;
        } catch (Throwable t) {
        }
        return c.index;
    }

    /**
     * Under phong every character reports level 1.
     */
    public static int lvThanh(Character c) {
        return phong ? 1 : c.exp;
    }

    /**
     * Matches the local network index against room entries and tests the matching entry's position
     * with gkO.
     */
    static boolean minhGkPhong() {
        Fonts w = Fonts.instance;
        if ((!phong && !thuong) || w == null || w.players == null)
            return false;
        int me = TerrainMidlet.network.index;
        Vector rs = w.players;
        for (int i = 0; i < rs.size(); i++) {
            Character z = (Character) rs.elementAt(i);
            // Entries with id -1 never match, even if the own index is -1.
            if (z != null && z.index != -1 && z.index == me && gkO(i))
                return true;
        }
        return false;
    }

    /**
     * Builds one label per counted room entry, using its name or "#" plus its index, and appending
     * tags for the host and for the local player.
     */
    static Vector dsPhong() {
        Vector r = new Vector();
        Fonts w = Fonts.instance;
        if (w == null || w.players == null)
            return r;
        int me = TerrainMidlet.network.index;
        int chu = w.hostId;
        Vector rs = w.players;
        for (int i = 0; i < rs.size(); i++) {
            Character c = (Character) rs.elementAt(i);
            if (c == null || c.index == -1 || !gkO(i))
                continue;
            String t = c.name != null && c.name.length() > 0 ? c.name : "#" + c.index;
            if (c.index == chu)
                t += " (ch\u1ee7 ph\u00f2ng)";
            if (c.index == me)
                t += " (b\u1ea1n)";
            r.addElement(t);
        }
        return r;
    }

    /**
     * If the sender is a counted entry, shows a bubble near the right edge and returns; otherwise,
     * or on any exception, falls through to w.say. Rows are 28 px apart: under phong row i minus
     * 2, so i 3 gives y 178; otherwise the number of counted entries before the sender, so the
     * second one also gives 178.
     */
    public static void chatPhong(Fonts w, int from, String text, int color) {
        try {
            if ((phong || thuong) && w != null && w.players != null && from != -1) {
                Vector rs = w.players;
                int n = 0;
                for (int i = 0; i < rs.size(); i++) {
                    Character c = (Character) rs.elementAt(i);
                    if (!gkO(i))
                        continue;
                    if (c != null && c.index == from) {
                        String name = c.name != null && c.name.length() > 0 ? c.name : "Gi\u00E1m kh\u1EA3o";
                        String txt = name + ": " + text;
                        int sx = Game.width - 66;
                        int sy = 150 + (phong ? i - SO_DOI_THU : n) * 28;
                        new MessageBubble().show(color, sx, sy, txt);
                        return;
                    }
                    n++;
                }
            }
        } catch (Throwable t) {
        }
        w.say(from, text, color);
    }

    /**
     * Loads once; matT records the attempt so a failed load, left null, is not retried, and
     * callers draw a fallback.
     */
    static Image mat() {
        if (mat == null && !matT) {
            matT = true;
            mat = NangCapFx.img("/dg/mat.png");
        }
        return mat;
    }

    static Image nut() {
        if (nut == null && !nutT) {
            nutT = true;
            nut = NangCapFx.img("/dg/nut.png");
        }
        return nut;
    }

    static void veMat(Graphics g, int cx, int cy) {
        Image m = mat();
        // Without the image, a 15 by 9 white ellipse with a 7 px purple circle stands in.
        if (m == null) {
            g.setColor(0xF6F6FF);
            g.fillArc(cx - 7, cy - 4, 15, 9, 0, 360);
            g.setColor(0x7A5AD4);
            g.fillArc(cx - 3, cy - 3, 7, 7, 0, 360);
            return;
        }
        int w = 15, hh = 10;
        // The sheet holds 15×10 frames side by side. Frame 1 shows for one step in 24, each step
        // lasting 4 counts of UMinhDo.spd().
        int fr = UMinhDo.spd() / 4 % 24 == 0 ? 1 : 0;
        g.drawRegion(m, fr * w, 0, w, hh, 0, cx - w / 2, cy - hh / 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the counter button with the eye icon at its left and the count n; hl selects the
     * highlighted sheet frame, or a yellow border in the drawn fallback.
     */
    static void veNut(Graphics g, int x, int y, int n, boolean hl) {
        Image im = nut();
        if (im != null)
            g.drawRegion(im, hl ? NW : 0, 0, NW, NH, 0, x, y, Graphics.LEFT | Graphics.TOP);
        else {
            g.setColor(0x100C24);
            g.fillRoundRect(x, y, NW, NH, NH, NH);
            g.setColor(hl ? 0xFFD34D : 0xB9A8FF);
            g.drawRoundRect(x, y, NW - 1, NH - 1, NH, NH);
        }
        veMat(g, x + NH / 2 + 3, y + NH / 2);
        FontDraw.font.drawString(g, String.valueOf(n), x + NW / 2 + 10, y + (NH - FontDraw.font.lineHeight()) / 2, 2);
    }

    /**
     * Room button x: right edge minus the button width and a 6 px margin.
     */
    static int xPhong() {
        return Game.width - NW - 6;
    }

    static int xTran() {
        return Game.width - 60 - NW;
    }

    /**
     * The count uses the server total only under phong with one received; otherwise it is the size
     * of the local room list.
     */
    public static void vePhong(Graphics g) {
        try {
            if (!phong && !thuong)
                return;
            int n = matTong >= 0 && phong ? matTong : dsPhong().size();
            boolean gk = minhGkPhong();
            veNut(g, xPhong(), 6, n, gk);
            if (gk)
                FontDraw.font.drawString(g, "B\u1EA1n l\u00E0 gi\u00E1m kh\u1EA3o", Game.width - 6, 31, 1);
        } catch (Throwable t) {
        }
    }

    /**
     * The hit area extends 10 px left of the button and is 16 px wider and 22 px taller. Clearing
     * pointerReleased consumes the tap. In thuong-only mode, the popup gains a button handled by
     * GkAct whose label depends on whether the local player is counted.
     */
    public static boolean chamPhong() {
        try {
            if ((!phong && !thuong) || !Game.touchScreen || !Game.pointerReleased || Game.popup != null)
                return false;
            if (!Game.pointerIn(xPhong() - 10, 0, NW + 16, NH + 22))
                return false;
            Game.pointerReleased = false;
            mo(matTong >= 0 && phong ? dsThat() : dsPhong());
            if (thuong && !phong && Game.popup instanceof CtPop) {
                CtPop p = (CtPop) Game.popup;
                p.button = new MenuItem(minhGkPhong() ? "V\u00E0o \u0111\u00E1nh" : "L\u00E0m gi\u00E1m kh\u1EA3o", new GkAct());
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Labels listed fighters; unnamed ones are numbered by their position in gk plus one, not by
     * slot.
     */
    static Vector dsTran() {
        Vector r = new Vector();
        Fighter[] fs = Battlefield.fighters;
        if (fs == null)
            return r;
        final byte[] re = gk;
        for (int i = 0; i < re.length; i++) {
            int s = re[i];
            if (s < 0 || s >= fs.length || fs[s] == null)
                continue;
            String t = fs[s].name != null && fs[s].name.length() > 0 ? fs[s].name : "Gi\u00e1m kh\u1ea3o " + (i + 1);
            if (s == GameScreen.myIndex)
                t += " (b\u1ea1n)";
            r.addElement(t);
        }
        return r;
    }

    /**
     * The snapshot is applied before drawing, then the status text and the button; veF is recorded
     * for chamTran.
     */
    public static void ve(Graphics g) {
        try {
            if (!tran)
                return;
            lamDat();
            veTiSo(g);
            boolean m = laMinh();
            veF = Game.tick;
            int n = matTong >= 0 ? matTong : dsTran().size();
            veNut(g, xTran(), 4, n, m);
            if (m) {
                String s = "B\u1EA0N L\u00C0 GI\u00C1M KH\u1EA2O";
                // The width includes the icon space, NH * 2 / 3 + 4 = 18 px, so icon and text are
                // centred together.
                int tw = FontDraw.font.stringWidth(s) + (NH * 2 / 3 + 4);
                int ox = (Game.width - tw) / 2;
                veMat(g, ox + 7, 64);
                FontDraw.font.drawString(g, s, ox + NH * 2 / 3 + 4, 58, 0);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Rejects the tap unless the button was drawn 0 to 3 ticks ago and the pointer moved less than
     * 10 px vertically, so drags are ignored.
     */
    public static boolean chamTran() {
        try {
            if (!tran || !Game.touchScreen || !Game.pointerReleased || Game.popup != null)
                return false;
            int ct = Game.tick - veF, ey = Game.pointerY - Game.pointerStartY;
            if (ey < 0)
                ey = -ey;
            if (ct < 0 || ct > 3 || ey >= 10)
                return false;
            if (!Game.pointerIn(xTran() - 6, 0, NW + 12, NH + 14))
                return false;
            Game.pointerReleased = false;
            // Unlike mo(Vector), the server-total mode here depends only on matTong, not on phong.
            mo(matTong >= 0 ? dsThat() : dsTran(), matTong >= 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Copies the server names and adds a remainder line when the total exceeds them; for example,
     * total 8 with 5 names adds one line for 3 others.
     */
    static Vector dsThat() {
        Vector r = new Vector();
        Vector ds = matTen;
        for (int i = 0; i < ds.size(); i++)
            r.addElement(ds.elementAt(i));
        if (matTong > ds.size())
            r.addElement("... v\u00E0 " + (matTong - ds.size()) + " ng\u01B0\u1EDDi kh\u00E1c");
        return r;
    }

    /**
     * True when every non-null block has a body, including an empty list; false when blocks is
     * null or any body is missing.
     */
    static boolean datSan() {
        Vector bs = Level.blocks;
        if (bs == null)
            return false;
        for (int i = 0; i < bs.size(); i++) {
            Block b = (Block) bs.elementAt(i);
            if (b == null)
                continue;
            if (b.body == null)
                return false;
        }
        return true;
    }

    /**
     * Waits for every announced record, then for the level to be ready, but for at most 12 s after
     * message 84. giua is cleared before applying, so a failure does not repeat the attempt.
     */
    static void lamDat() {
        if (!giua || datCo < datCan)
            return;
        if (!datSan()) {
            if (System.currentTimeMillis() - giuaLuc < 12000L)
                return;
        }
        giua = false;
        try {
            Vector xs = dat;
            for (int i = 0; i < xs.size(); i++) {
                int[] x = (int[]) xs.elementAt(i);
                if (x[0] == 0)
                    dao(x[1], x[2], x[3]);
                else if (x[0] == 1) {
                    Level.add(new Block(x[1], x[2], x[3], Block.defaultKind, true));
                    // Keeps Projectile.nextId above the record's second field.
                    if (Projectile.nextId <= x[1])
                        Projectile.nextId = x[1] + 1;
                }
            }
            // Rebuilt once after all records are applied.
            Level.rebuild();
        } catch (Throwable t) {
        }
        try {
            Fighter[] fs = Battlefield.fighters;
            int[][] bs = dtGiua;
            for (int i = 0; i < bs.length; i++) {
                // Rows whose slot is out of range or empty are skipped; every position field gets
                // the same point, and flag 1 also sets state 5 and anim 7.
                int s = bs[i][0];
                if (fs == null || s < 0 || s >= fs.length || fs[s] == null)
                    continue;
                Fighter f = fs[s];
                int x = bs[i][1], y = bs[i][2];
                f.x = x;
                f.y = y;
                f.startX = x;
                f.startY = y;
                f.prevX = x;
                f.prevY = y;
                f.spawnX = x;
                f.spawnY = y;
                f.lastX = (short) x;
                f.paused = false;
                f.ready = true;
                if (bs[i][3] == 1) {
                    f.state = 5;
                    f.stateTime = 0;
                    f.anim = 7;
                }
            }
        } catch (Throwable t) {
        }
        // A fresh Vector replaces the buffer, and xongLuc starts the 4 s notice.
        dat = new Vector();
        xongLuc = System.currentTimeMillis();
    }

    /**
     * Ignores an arg outside DAN_HO, then calls place on each solid block with a body that
     * overlaps a tile-sized rectangle centred on (sx, sy).
     */
    static void dao(int sx, int sy, int k) {
        if (k < 0 || k >= DAN_HO.length)
            return;
        final int kind = DAN_HO[k];
        final int bw = Block.tileWidth(kind), bh = Block.tileHeight(kind);
        final Vector bs = Level.blocks;
        for (int i = 0; i < bs.size(); i++) {
            Block b = (Block) bs.elementAt(i);
            if (b == null || !b.solid || b.body == null)
                continue;
            if (NumberFormat.overlap(sx - bw / 2, sy - bh / 2, bw, bh, b.x, b.y, b.width, b.height))
                b.place(sx, sy, kind);
        }
    }

    static void veTiSo(Graphics g) {
        int w = Game.width;
        // Drawn lower when the local banner occupies y 58 to 64.
        int y = laMinh() ? 76 : 48;
        String t = tiSo;
        // Priority: the loading text while a snapshot is pending, then the 4 s notice, then tiSo.
        if (giua)
            t = "\u0110ang t\u1EA3i tr\u1EADn \u0111ang \u0111\u00E1nh...";
        else if (xongLuc > 0 && System.currentTimeMillis() - xongLuc < 4000L)
            t = "B\u1EA1n v\u00E0o xem gi\u1EEFa tr\u1EADn";
        if (t == null || t.length() == 0)
            return;
        int tw = FontDraw.font.stringWidth(t), h = FontDraw.font.lineHeight();
        int bw = tw + 16;
        // The box is capped at screen width minus 8; for example, width 240 and text 250 give bw
        // 232 and x 4.
        if (bw > w - 8)
            bw = w - 8;
        int x = (w - bw) / 2;
        g.setColor(0x100C24);
        g.fillRoundRect(x, y, bw, h + 6, h + 6, h + 6);
        g.setColor(0x7A5AD4);
        g.drawRoundRect(x, y, bw - 1, h + 5, h + 6, h + 6);
        FontDraw.font.drawString(g, t, w / 2, y + 3, 2);
    }

    /**
     * Uses the server-total mode only when a total exists and phong is set.
     */
    static void mo(Vector ds) {
        mo(ds, matTong >= 0 && phong);
    }

    /**
     * An empty list shows wrapped help text chosen by mode. Otherwise lines are numbered, except
     * that in server-total mode the remainder line past matTen is left unnumbered.
     */
    private static void mo(Vector ds, boolean that) {
        int n = ds.size();
        String[] nd;
        if (n == 0) {
            String bao = !phong && thuong
                    ? "Chưa có giám khảo nào. Đủ người đánh thì ai vào sau sẽ làm giám khảo: chỉ xem trận, không có nhân vật, không mất cược. Bấm Làm giám khảo để chuyển sang xem."
                    : "Chưa có giám khảo nào. Người vào phòng sau 2 đối thủ sẽ làm giám khảo (tối đa 6 người), chỉ xem trận, không có nhân vật.";
            nd = FontDraw.smallFont.wrap(bao, Game.width - 50);
        } else {
            nd = new String[n];
            for (int i = 0; i < n; i++)
                nd[i] = (that && i >= matTen.size() ? "" : (i + 1) + ". ") + ((String) ds.elementAt(i));
        }
        // The header uses the server total whenever the list was built from it.
        int sv = that ? matTong : n;
        String t = (that ? "\u0110ang xem: " : "Giám khảo đang xem: ") + sv;
        CtPop p = new CtPop(nd, t);
        p.cuoi = false;
        p.dau = true;
        p.minH = 0;
        Game.popup = p;
    }

}
