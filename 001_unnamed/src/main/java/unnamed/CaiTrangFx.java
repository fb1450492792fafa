/*
 * Keeps static tables for 16 slots: base balance values from canBang and per-slot bonus records
 * from msg. It recomputes the player's five displayed stats into Assets.instance.outStats through
 * o. canBang, msg and ruong each update this shared state and then call o whenever the assets, the
 * player and the player's parts all exist. themCT, ngat and soDongCT re-wrap formula text to the
 * screen width and work out how far the selected entry can scroll.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CaiTrangFx {
    private CaiTrangFx() {
    }

    static final int SLOT_COUNT = 16;
    /**
     * Marks slots whose bonus record has arrived through msg; o changes its percent handling when
     * this flag is unset.
     */
    static final boolean[] biet = new boolean[SLOT_COUNT];
    static final boolean[] hasBonus = new boolean[SLOT_COUNT];
    static final int[][] bonusAdd = new int[SLOT_COUNT][5];
    static final int[][] bonusMul = new int[SLOT_COUNT][5];
    static final boolean[] nhan = new boolean[SLOT_COUNT];
    static final int[] hp = new int[SLOT_COUNT];
    static final int[] DAME = new int[SLOT_COUNT];
    static final int[] critBase = new int[SLOT_COUNT];
    static final int[] speedBase = new int[SLOT_COUNT];
    static final int[] dodgeBase = new int[SLOT_COUNT];
    /**
     * Damage boost percent that tangDame reaches at dameCap; 0 turns the boost off.
     */
    static int dameTang;
    static int dameCap = 2800;

    static {
        resetAll();
    }

    static void resetAll() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            hp[i] = 1000;
            DAME[i] = 100;
            critBase[i] = 0;
            speedBase[i] = 0;
            dodgeBase[i] = 0;
        }
        dameTang = 0;
        dameCap = 2800;
    }

    static void canBang(DataInputStream in) throws IOException {
        // Records past slot 15 are still read, so the stream stays aligned, but they are thrown
        // away.
        int n = in.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            int hpV = in.readInt();
            short daV = in.readShort();
            int cr = in.readInt();
            int sp = in.readInt();
            int dg = in.readInt();
            if (i < SLOT_COUNT) {
                hp[i] = hpV;
                DAME[i] = daV;
                critBase[i] = cr;
                speedBase[i] = sp;
                dodgeBase[i] = dg;
            }
        }
        // These two values follow all n records in the stream.
        dameTang = in.readShort();
        dameCap = in.readInt();
        try {
            if (Assets.instance != null
                    && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
                o(Assets.instance);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The boost grows linearly from 0 at damage 100 to the full dameTang percent at dameCap and
     * stays there above it; with dameTang 20, cap 2800 and damage 1450, p = 11000 and the result
     * is 1595.
     */
    static int tangDame(int dame) {
        if (dameTang <= 0 || dame <= 100 || dameCap <= 100) return dame;
        int k = Math.min(dame, dameCap);
        return tang2(dame, k);
    }

    static int tang2(int dame, int k) {
        long p = 10000L + (long) dameTang * 100L * (k - 100) / (dameCap - 100);
        return clampLong((long) dame * p / 10000L);
    }

    static int clampLong(long v) {
        return (int) Math.max(0L, Math.min(2147483647L, v));
    }

    /**
     * Flat gados count 10 HP each, and the percent applies only to base plus level; for base 1000,
     * level 5, gados 20 and 10 %, the result is 1050 + 200 + 105 = 1355.
     */
    static int hpHien(int baseHp, int clv, int gados, int bons) {
        long hpc = (long) baseHp + (long) clv * 10L;
        return clampLong(hpc + (long) gados * 10L + hpc * bons / 100L);
    }

    /**
     * Scales by a percent and never returns less than 1.
     */
    static int hieuDame(int dameBase, int heso) {
        return clampLong(Math.max(1L, (long) dameBase * heso / 100L));
    }

    static int dameTu(int dasKiem, int baseDame) {
        return clampLong((long) dasKiem * baseDame / 100L);
    }

    static int nhanCT(int v, int mulPct) {
        return clampLong((long) v * (100 + mulPct) / 100L);
    }

    /**
     * The base stat counts ten times before the flat bonus and percent are added.
     */
    static int csHien(int statBase, int gados, int bons) {
        long se = (long) statBase * 10L + gados;
        return clampLong(se + se * bons / 100L);
    }

    static void msg(DataInputStream in) throws IOException {
        // The whole record, including the optional trailing flag, is read before the slot check,
        // so an out-of-range slot is consumed and then ignored.
        int slot = in.readUnsignedByte();
        boolean them = in.readByte() != 0;
        int[] cong = new int[5];
        int[] nhan = new int[5];
        if (them) {
            for (int i = 0; i < 5; i++) {
                cong[i] = in.readShort();
                nhan[i] = in.readShort();
            }
        }
        boolean flagNhan = false;
        if (in.available() > 0) flagNhan = in.readByte() == 1;
        if (slot >= SLOT_COUNT) return;
        CaiTrangFx.biet[slot] = true;
        CaiTrangFx.hasBonus[slot] = them;
        // Fresh arrays replace the slot's rows, so an absent bonus leaves all zeros.
        CaiTrangFx.bonusAdd[slot] = cong;
        CaiTrangFx.bonusMul[slot] = nhan;
        CaiTrangFx.nhan[slot] = flagNhan;
        try {
            if (Assets.instance != null
                    && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
                o(Assets.instance);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void ruong(Vector server) {
        Assets.setItems(server);
        RuongFx.giu();
        try {
            Character me = TerrainMidlet.network;
            if (me == null || me.partsA == null || me.partsA.items == null
                    || server == null) return;
            // An equipped item takes the server item's stats only when the server item has no
            // icon, belongs to the player's dir category, has a type from 0 to 4, and its tier
            // matches the equipped item of that type.
            for (int i = 0; i < server.size(); i++) {
                Item si = (Item) server.elementAt(i);
                if (si == null || si.hasIcon) continue;
                if (si.category != me.dir) continue;
                int t = si.type;
                if (t < 0 || t >= 5) continue;
                Item hi = me.partsA.items[t];
                if (hi == null || hi.tier != si.tier) continue;
                hi.resetStats();
                hi.copyStats(si);
            }
            if (Assets.instance != null) {
                Assets.instance.refresh();
                o(Assets.instance);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void themCT(FormulaTable tk, FormulaEntry e) {
        try {
            String[] ln = e.texts;
            int maxPx = Game.width - 10;
            if (ln != null && maxPx > 60) {
                Vector out = new Vector();
                for (int i = 0; i < ln.length; i++) ngat(ln[i], maxPx, out);
                // Wrapped lines replace the original only when the line count changed; the entry
                // is added either way, even if the wrapping throws.
                if (out.size() != ln.length) {
                    String[] r = new String[out.size()];
                    out.copyInto(r);
                    e.texts = r;
                    e.height = r.length * 18;
                }
            }
        } catch (Throwable ignored) {
        }
        tk.addEntry(e);
    }

    /**
     * Greedy word wrap: a single word wider than maxPx stays unsplit on its own line, and a null
     * string passes through unchanged.
     */
    static void ngat(String s, int maxPx, Vector out) {
        if (s == null || FontDraw.smallFont.stringWidth(s) <= maxPx) {
            out.addElement(s);
            return;
        }
        String line = "";
        int n = s.length(), i = 0;
        while (i < n) {
            int sp = s.indexOf(' ', i);
            String word = (sp < 0) ? s.substring(i) : s.substring(i, sp);
            String test = (line.length() == 0) ? word : (line + " " + word);
            if (line.length() > 0 && FontDraw.smallFont.stringWidth(test) > maxPx) {
                out.addElement(line);
                line = word;
            } else {
                line = test;
            }
            i = (sp < 0) ? n : sp + 1;
        }
        if (line.length() > 0) out.addElement(line);
    }

    public static int soDongCT(FormulaTable tk) {
        try {
            FormulaEntry e = (FormulaEntry) tk.entries.elementAt(tk.selected);
            // Height is an 84 px header, the entry's text, 18 px per extra line and 4 px of
            // margin.
            int total = 84 + e.height
                    + (e.extraLines == null ? 0 : e.extraLines.length) * 18 + 4;
            int viewH = Game.height - Overlay.barHeight;
            // Everything fits: no scrolling needed.
            if (total <= viewH) return -1000;
            // Otherwise the overflow past 130 px is divided by 30 px per step and rounded up, so a
            // total of 400 gives 9.
            int ms = total - 130, step = 18 + 12;
            return (ms + step - 1) / step;
        } catch (Throwable ignored) {
            return tk.entries.size();
        }
    }

    /**
     * Needs the player and its partsA to be non-null, which the callers check before calling.
     */
    public static void o(Assets VLT) {
        Character me = TerrainMidlet.network;
        int[] cong = new int[5], nhan = new int[5];
        byte slot = me.dir;
        boolean unlocked = TerrainMidlet.flags != null && slot >= 0
                && slot < TerrainMidlet.flags.length && TerrainMidlet.flags[slot];
        boolean biet = slot >= 0 && slot < SLOT_COUNT && CaiTrangFx.biet[slot];
        for (int s = 0; s < 5; s++) {
            Item it = me.partsA.items[s];
            if (it == null) continue;
            for (int k = 0; k < 5; k++) {
                cong[k] += it.statBonuses[k];
                int p = it.statPercents[k];
                nhan[k] += p;
                // An unlocked slot with no bonus record yet adds 5 percent to each stat for every
                // equipped item.
                if (unlocked && !biet) nhan[k] += 5;
            }
        }
        boolean flagNhan = unlocked && biet && CaiTrangFx.hasBonus[slot]
                && CaiTrangFx.nhan[slot];
        // Flat bonuses always add. Percent bonuses go into nhan, unless the slot's nhan flag moves
        // them to a final multiplier applied to the outputs.
        if (unlocked && biet && CaiTrangFx.hasBonus[slot]) {
            for (int k = 0; k < 5; k++) {
                cong[k] += CaiTrangFx.bonusAdd[slot][k];
                if (!flagNhan) nhan[k] += CaiTrangFx.bonusMul[slot][k];
            }
        }
        int[] out = VLT.outStats;
        // The slot is clamped to 0..15 for table lookups only; the bonus arrays are indexed only
        // after the range-checked biet flag is true.
        int s0 = slot < 0 ? 0 : (slot >= SLOT_COUNT ? SLOT_COUNT - 1 : slot);
        out[0] = DeFx.hpKL(hpHien(hp[s0], me.baseStats[0], cong[0], nhan[0]));
        // Damage takes a third of the flat plus base value, adds 100 and the percent, applies the
        // tangDame boost, scales by the slot's DAME percent, and ends scaled by the item set's
        // base damage.
        int dameBase = (cong[1] + me.baseStats[1]) / 3 + 100 + nhan[1];
        dameBase = DeFx.smKL(tangDame(dameBase));
        int heso = hieuDame(dameBase, DAME[s0]);
        if (flagNhan) heso = nhanCT(heso, CaiTrangFx.bonusMul[slot][1]);
        out[1] = dameTu(ItemSet.lookup(me.dir).baseDamage, heso);
        int[] bs = {0, 0, critBase[s0], speedBase[s0], dodgeBase[s0]};
        for (int k = 2; k < 5; k++)
            out[k] = DeFx.csKL(k, csHien(cong[k] + me.baseStats[k], bs[k], nhan[k]));
        if (flagNhan) {
            out[0] = nhanCT(out[0], CaiTrangFx.bonusMul[slot][0]);
            for (int k = 2; k < 5; k++) out[k] = nhanCT(out[k], CaiTrangFx.bonusMul[slot][k]);
        }
    }
}
