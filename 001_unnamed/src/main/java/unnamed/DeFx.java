/*
 * Draws extra effects for items and actors and applies level-based stat bonuses, keeping all state
 * in static fields. Item art comes from /de/tab.bin, loaded once by tab(), and from images loaded
 * lazily on first use; part and icon draw animated item pieces from that table. Each owner gets a
 * level of 0..2 from a small id-to-level table filled by msgKL0 and looked up through iddbOf;
 * back0 and front0 use it to draw a pet that orbits its owner, split into a behind half and a
 * front half, plus per-owner particles. msgCfg0 replaces the percent tables that hpKL0, dameKL0
 * and csKL0 apply through nhan, and the unsuffixed entry points delegate to ThanFx.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DeFx {

  /**
   * Item id that marks the equipment pieces counted by capDe.
   */
  public static final int ID = 87;

  /**
   * Replaced by msgCfg0 from the two shorts at the start of the config message.
   */
  static int ltId = 193;

  static int ctId = 188;

  /**
   * Stays -1 until a config message carries these optional ids.
   */
  static int ttId = -1;

  static int manhId = -1;

  /**
   * klDame and klHp hold percent bonuses for levels 0..2, applied through nhan; e.g. klDame[2] =
   * 150 makes damage 250% of base.
   */
  static int[] klDame = { 100, 100, 150 };

  static int[] klHp = { 0, 50, 100 };

  /**
   * Skill bonus percentages for levels 0..2, used for skills 2, 3 and 4 (see csKL0); zero means no
   * change.
   */
  static int[] klPt = { 0, 0, 0 };

  static int[] klMm = { 0, 0, 0 };

  static int[] klDd = { 0, 0, 0 };

  /**
   * When msgCfg0 sets these, damage (and optionally HP) bonuses are averaged over equipped pieces
   * instead of using the owner's single level.
   */
  static boolean dameMon = false;

  static boolean hpMon = false;

  /**
   * Filled once by tab(): T is the region table, IC the sheet index per category/type pair, and
   * NEO the effect block passed to UMinhDo.
   */
  static short[] T = null;

  static byte[] IC = null;

  static byte[] NEO = null;

  /**
   * Set on the first load attempt, so a missing or bad table file is not read again.
   */
  static boolean tabTried = false;

  static Image atl = null;

  static Image sangIm = null;

  static Image fxIm = null;

  static Image klIm = null;

  static Image ktIm = null;

  static Image lnIm = null;

  static Image lwIm = null;

  static Image ltIm = null;

  static Image vetIm = null;

  /**
   * Each flag records that the matching image load was attempted, so a missing file is tried only
   * once and its getter keeps returning null.
   */
  static boolean atlT = false;

  static boolean sangT = false;

  static boolean fxT = false;

  static boolean klT = false;

  static boolean ktT = false;

  static boolean lnT = false;

  static boolean lwT = false;

  static boolean ltT = false;

  static boolean vetT = false;

  /**
   * Lazy cache for the /de/i<n>.png sheets, indexed by the value stored in IC.
   */
  static final Image[] icIm = new Image[64];

  static final boolean[] icT = new boolean[64];

  static final Image[] dgIm = new Image[5];

  static final Image[] dgbIm = new Image[5];

  static final Image[] hdIm = new Image[5];

  static final Image[] hdbIm = new Image[5];

  static final Image[] icD = new Image[5];

  static final Image[] icH = new Image[5];

  static final boolean[] dgT = new boolean[5];

  static final boolean[] dgbT = new boolean[5];

  static final boolean[] hdT = new boolean[5];

  static final boolean[] hdbT = new boolean[5];

  static final boolean[] icDT = new boolean[5];

  static final boolean[] icHT = new boolean[5];

  /**
   * Full-size pet frame in pixels; KW2 and KH2 give the half-size frame used in small views.
   */
  static final int KW = 44;

  static final int KH = 50;

  static Image klsIm = null;

  static boolean klsT = false;

  static final int KW2 = 22;

  static final int KH2 = 25;

  /**
   * Owner id to level table with up to 32 entries; klN counts the used entries and klNext is the
   * next slot to overwrite once the table is full.
   */
  static final int[] klId = new int[32];

  static final byte[] klV = new byte[32];

  static int klN = 0;

  static int klNext = 0;

  /**
   * Equals Integer.MIN_VALUE, the same not-found value that iddbOf returns.
   */
  static final int KHONG = 0x80000000;

  /**
   * Orbit geometry for the full-size pet: horizontal radius, vertical radius and height above the
   * anchor. The 2-suffixed values are the small-view counterparts, and DX2 also bounds particle x
   * velocity.
   */
  static final int RX = 13;

  static final int RY = 3;

  static final int CY = 28;

  static final int RX2 = 5;

  static final int RY2 = 2;

  static final int CY2 = 15;

  static final int DX2 = 5;

  /**
   * 8 particle owners times 30 particles each, which matches the 240-entry arrays below.
   */
  static final int NS = 8;

  static final int NP = 30;

  /**
   * Per owner slot: the owner object, the last tick it was seen, the last tick it was stepped, and
   * the next write position in its ring.
   */
  static final Object[] hE = new Object[8];

  static final int[] hSeen = new int[8];

  static final int[] hBuoc = new int[8];

  static final int[] hNext = new int[8];

  /**
   * Particle state, where slot s owns entries s*30 to s*30+29: position and velocity in 1/16
   * pixel, remaining and initial lifetime, and kind (0..2 small, 3 and 4 larger sprites).
   */
  static final int[] qx = new int[240];

  static final int[] qy = new int[240];

  static final int[] qvx = new int[240];

  static final int[] qvy = new int[240];

  static final int[] ql = new int[240];

  static final int[] qm = new int[240];

  static final byte[] qc = new byte[240];

  /**
   * Level chosen by ban0 for the next projectile that dan0 draws.
   */
  static int klBan = 0;

  /**
   * Private, so outside code cannot create instances; tab() only builds a throwaway instance to
   * reach getClass().
   */
  private DeFx() {
    return;
  }

  static Image img(String p) {
    return NangCapFx.img(p);
  }

  // Loads /de/tab.bin: region table, icon index bytes, then a fixed-size effect block.
  static boolean tab() {
    // Once loaded, the table is reused. A failed attempt is never retried, because tabTried stays
    // set.
    if (T != null) {
      return true;
    }
    if (tabTried) {
      return false;
    }
    tabTried = true;
    try {
      InputStream is = new DeFx().getClass()
        .getResourceAsStream("/de/tab.bin");
      if (is == null) {
        return false;
      }
      DataInputStream d = new DataInputStream(is);
      int n = d.readUnsignedShort();
      short[] t = new short[n];
      int i = 0;
      while (i < n) {
        t[i] = d.readShort();
        i = i + 1;
      }
      byte[] idx = new byte[d.readUnsignedShort()];
      d.readFully(idx);
      // The effect block has a fixed size of 30*5*44 = 6600 bytes. If the stream is shorter,
      // readFully throws, control lands in the catch, and T stays null.
      byte[] eff = new byte[30 * 5 * 44];
      d.readFully(eff);
      d.close();
      // The fields are assigned only after every read has succeeded, with T last, so T != null
      // means IC and NEO are set too.
      IC = idx;
      NEO = eff;
      T = t;
      return true;
    } catch (Throwable t) {
    }
    return false;
  }

  /**
   * Each image getter loads its file at most once: the tried flag is set before loading, so a
   * missing file keeps returning null without being read again.
   */
  static Image atlas() {
    if (atl == null && !atlT) {
      atlT = true;
      atl = img("/de/t.png");
    }
    return atl;
  }

  static Image sang() {
    if (sangIm == null && !sangT) {
      sangT = true;
      sangIm = img("/de/b.png");
    }
    return sangIm;
  }

  static Image fx() {
    if (fxIm == null && !fxT) {
      fxT = true;
      fxIm = img("/de/fx.png");
    }
    return fxIm;
  }

  static Image kl() {
    if (klIm == null && !klT) {
      klT = true;
      klIm = img("/de/kl.png");
    }
    return klIm;
  }

  static Image kls() {
    if (klsIm == null && !klsT) {
      klsT = true;
      klsIm = img("/de/kls.png");
    }
    return klsIm;
  }

  // 0 = normal view, 1 = scene view, 2 = assets view (small pet drawn)
  static int cheDoNho() {
    try {
      Overlay s = Game.currentScreen;
      if (s == null) {
        return 0;
      }
      if (PlayerListScreen.instance != null && s == PlayerListScreen.instance) {
        return 1;
      }
      if (Assets.instance != null && s == Assets.instance) {
        return 2;
      }
      return 0;
    } catch (Throwable t) {
      return 0;
    }
  }

  static Image kt() {
    if (ktIm == null && !ktT) {
      ktT = true;
      ktIm = img("/de/kt.png");
    }
    return ktIm;
  }

  static Image ln() {
    if (lnIm == null && !lnT) {
      lnT = true;
      lnIm = img("/de/ln.png");
    }
    return lnIm;
  }

  static Image lw() {
    if (lwIm == null && !lwT) {
      lwT = true;
      lwIm = img("/de/lw.png");
    }
    return lwIm;
  }

  static Image vet() {
    if (vetIm == null && !vetT) {
      vetT = true;
      vetIm = img("/de/vet.png");
    }
    return vetIm;
  }

  /**
   * Out-of-range indexes return null. A valid index loads its sheet once, e.g. index 7 loads
   * /de/i7.png.
   */
  static Image icon(int i) {
    if (i < 0 || i >= icIm.length) {
      return null;
    }
    if (icIm[i] == null && !icT[i]) {
      icT[i] = true;
      icIm[i] = img(new StringBuffer().append("/de/i")
        .append(i)
        .append(".png")
        .toString());
    }
    return icIm[i];
  }

  /**
   * The file is /de/ + prefix + level + .png for levels 0..4 only; e.g. prefix dg and level 3 give
   * /de/dg3.png.
   */
  static Image anh(Image[] images, boolean[] tried, String prefix, int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (images[l] == null && !tried[l]) {
      tried[l] = true;
      images[l] = img(new StringBuffer().append("/de/")
        .append(prefix)
        .append(l)
        .append(".png")
        .toString());
    }
    return images[l];
  }

  /**
   * dg, dgb, hd, hdb, iconD and iconH each keep their own five-slot cache and tried flags, and
   * each loads /de/<prefix><level>.png once.
   */
  static Image dg(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (dgIm[l] == null && !dgT[l]) {
      dgT[l] = true;
      dgIm[l] = img(new StringBuffer().append("/de/dg")
        .append(l)
        .append(".png")
        .toString());
    }
    return dgIm[l];
  }

  static Image dgb(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (dgbIm[l] == null && !dgbT[l]) {
      dgbT[l] = true;
      dgbIm[l] = img(new StringBuffer().append("/de/dgb")
        .append(l)
        .append(".png")
        .toString());
    }
    return dgbIm[l];
  }

  static Image hd(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (hdIm[l] == null && !hdT[l]) {
      hdT[l] = true;
      hdIm[l] = img(new StringBuffer().append("/de/hd")
        .append(l)
        .append(".png")
        .toString());
    }
    return hdIm[l];
  }

  static Image hdb(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (hdbIm[l] == null && !hdbT[l]) {
      hdbT[l] = true;
      hdbIm[l] = img(new StringBuffer().append("/de/hdb")
        .append(l)
        .append(".png")
        .toString());
    }
    return hdbIm[l];
  }

  static Image iconD(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (icD[l] == null && !icDT[l]) {
      icDT[l] = true;
      icD[l] = img(new StringBuffer().append("/de/d")
        .append(l)
        .append(".png")
        .toString());
    }
    return icD[l];
  }

  static Image iconH(int l) {
    if (l < 0 || l > 4) {
      return null;
    }
    if (icH[l] == null && !icHT[l]) {
      icHT[l] = true;
      icH[l] = img(new StringBuffer().append("/de/h")
        .append(l)
        .append(".png")
        .toString());
    }
    return icH[l];
  }

  public static boolean part(Item item, Graphics g, int part, int tick, int x, int y) {
    if (!tab() || item.category < 0 || item.category > 9 || item.type < 0
      || item.type > 4) {
      return false;
    }
    Image a = atlas();
    if (a == null) {
      return false;
    }
    // Ticks outside 0..5 and parts other than 0 and 2 still return true: the item is recognised,
    // but nothing is drawn for them.
    if (tick < 0 || tick > 5) {
      return true;
    }
    if (part != 0 && part != 2) {
      return true;
    }
    // The table holds 6 shorts per entry (source x, source y, width, height, x offset, y offset),
    // ordered by category 0..9, type 0..4 and tick 0..5. E.g. category 2, type 1, tick 3 gives
    // base (2*5+1)*6+3 = 69 and o = 414.
    int base = (item.category * 5 + item.type) * 6 + tick;
    int o = base * 6;
    short tw = T[o + 2];
    short th = T[o + 3];
    if (tw <= 0 || th <= 0) {
      return true;
    }
    int w = NangCapFx.N6[item.category];
    int h = NangCapFx.N7[item.category];
    int ax;
    // Part 2 mirrors part 0: the x offset is measured inward from the right side, and the region
    // is drawn mirrored with a right anchor, so both pieces sit symmetrically about x.
    if (part == 2) {
      ax = x + (w / 2 - (T[o + 4] + 18));
    }
    else {
      ax = x - w / 2 + (T[o + 4] + 18);
    }
    int noiY = y - h + (T[o + 5] + 40);
    // The phase mixes the shared speed counter with the low 6 bits of the item's hash, so
    // different items do not animate in lockstep.
    int f = UMinhDo.spd() + (item.hashCode() & 63);
    byte[] fb = NEO;
    // The order sets the layering: the orbit layer is drawn first, then the piece, then the
    // overlay from /de/b.png, and the effect layer comes last, on top.
    UMinhDo.drawOrbit(g, 3, fb, base, part, ax, noiY, f, item.type);
    if (part == 2) {
      g.drawRegion(a, T[o], T[o + 1], tw, th, Sprite.TRANS_MIRROR,
        ax,
        noiY,
        Graphics.TOP | Graphics.RIGHT);
    }
    else {
      g.drawRegion(a,
        T[o],
        T[o + 1],
        tw,
        th,
        Sprite.TRANS_NONE,
        ax,
        noiY,
        0);
    }
    Image s = sang();
    if (s != null) {
      UMinhDo.quet(g,
        s,
        T[o],
        T[o + 1],
        tw,
        th,
        part,
        ax,
        noiY,
        f + item.type * 11);
    }
    UMinhDo.drawEffect(g, 3, item.type, fb, base, part, ax, noiY, f);
    return true;
  }

  public static boolean icon(Item item, Graphics g, int x, int y) {
    if (!tab() || item.category < 0 || item.category > 9 || item.type < 0
      || item.type > 4) {
      return false;
    }
    // IC maps each category/type pair to a sheet index. The sheet holds 12 frames of 24x24 stacked
    // vertically and advances one frame every three counter ticks.
    int n = IC[item.category * 5 + item.type];
    Image sh = icon(n);
    if (sh == null) {
      return false;
    }
    int t = UMinhDo.spd() / 3 % 12;
    // Drawn 4 pixels up and to the left of the slot origin.
    g.drawRegion(sh, 0, t * 24, 24, 24, Sprite.TRANS_NONE, x - 4, y - 4,
      0);
    return true;
  }

  public static boolean iconLT(Item item, Graphics g, int x, int y) {
    try {
      if (ltIm == null && !ltT) {
        ltT = true;
        ltIm = img("/de/lt.png");
      }
      if (ltIm == null) {
        return false;
      }
      // The frame advances every two ticks, and the 24x24 frame is centred 8 pixels into the slot.
      int t = (UMinhDo.spd() >> 1) % 12;
      g.drawRegion(ltIm, 0, t * 24, 24, 24, Sprite.TRANS_NONE, x + 8,
        y + 8,
        Graphics.HCENTER | Graphics.VCENTER);
      if (item.stackCount > 1) {
        FontDraw.mainFont.drawString(g,
          String.valueOf(item.stackCount),
          x + 11,
          y + 11,
          0);
      }
      // Highlighted items show any level above 0; others show only levels above 1.
      if (item.upgradeLevel > 1 && !item.isHighlighted
        || item.upgradeLevel > 0 && item.isHighlighted) {
        FontDraw.smallFont.drawString(g,
          String.valueOf(item.upgradeLevel),
          x + 11,
          y,
          0);
      }
      return true;
    } catch (Throwable t) {
    }
    return false;
  }

  /**
   * Updates an existing id in place. Otherwise it appends while fewer than 32 entries are stored;
   * once full, it overwrites slots round-robin from slot 0. The level is stored as a byte.
   */
  static void klSet(int faId, int kl) {
    int i = 0;
    while (i < klN) {
      if (klId[i] == faId) {
        klV[i] = (byte) kl;
        return;
      }
      i = i + 1;
    }
    int s;
    if (klN < klId.length){
      s = klN++;
    }
    else {
      s = klNext;
      klNext = (klNext + 1) % klId.length;
    }
    klId[s] = faId;
    klV[s] = (byte) kl;
    return;
  }

  /**
   * Linear search over the used entries; returns -1 when the id is unknown.
   */
  static int klOf(int faId) {
    int i = 0;
    while (i < klN) {
      if (klId[i] == faId) {
        return klV[i];
      }
      i = i + 1;
    }
    return -1;
  }

  /**
   * Searches the fighters, then the character pool, then the player list, then the network
   * character; the first match wins. Integer.MIN_VALUE means no id was found.
   */
  static int iddbOf(ItemSet pa) {
    if (pa == null) {
      return Integer.MIN_VALUE;
    }
    Fighter[] foes = Battlefield.fighters;
    if (foes != null) {
      int i = 0;
      while (i < foes.length) {
        Fighter f = foes[i];
        if (f != null && f.itemSet == pa) {
          return f.playerId;
        }
        i = i + 1;
      }
    }
    if (Fonts.instance != null && Fonts.instance.players != null) {
      Vector pool = Fonts.instance.players;
      int i = 0;
      while (i < pool.size()) {
        Object o = pool.elementAt(i);
        if (o instanceof Character && ((Character) o).partsA == pa) {
          return ((Character) o).index;
        }
        i = i + 1;
      }
    }
    if (PlayerListScreen.instance != null && PlayerListScreen.instance.players != null) {
      Vector ws = PlayerListScreen.instance.players;
      int i = 0;
      while (i < ws.size()) {
        Object o = ws.elementAt(i);
        if (o instanceof Character && ((Character) o).partsA == pa) {
          return ((Character) o).index;
        }
        i = i + 1;
      }
    }
    // The network character matches on either of its item sets, while the list searches above
    // compare only partsA.
    Character net = TerrainMidlet.network;
    if (net != null
      && (pa == net.partsB || pa == net.partsA)) {
      return net.index;
    }
    return Integer.MIN_VALUE;
  }

  /**
   * Returns the stored level only when it is 0, 1 or 2. An empty table, an owner with no id, an
   * unknown id or an out-of-range value all give -1.
   */
  static int bacKL0(ItemSet p) {
    if (klN == 0) {
      return -1;
    }
    int a = iddbOf(p);
    if (a == Integer.MIN_VALUE) {
      return -1;
    }
    int sd = klOf(a);
    if (sd < 0 || sd > 2) {
      return -1;
    }
    return sd;
  }

  /**
   * Same as bacKL0, but for the local network character's own index.
   */
  static int bacMinh0() {
    Character net = TerrainMidlet.network;
    if (net == null || klN == 0) {
      return -1;
    }
    int sd = klOf(net.index);
    if (sd < 0 || sd > 2) {
      return -1;
    }
    return sd;
  }

  // Orbit angle (0..255) of the pet around its owner.
  static int goc(ItemSet actor, int bd) {
    int h = (actor.hashCode() >> 3) & 255;
    // The angle gains 64 (a quarter of 256) every 15 ticks, one full turn per 60 ticks, and the
    // hash term gives each owner its own starting phase. E.g. bd = 30 with hash part 10 gives (128
    // + 10) & 255 = 138.
    return (bd * 64 / 15 + h) & 255;
  }

  /**
   * Uses the full-size sheet.
   */
  static void vePet(Graphics g, int sd, int cx, int noiY, boolean sau, int bd, ItemSet actor) {
    vePet(g, sd, cx, noiY, sau, bd, actor, false);
  }

  static void vePet(Graphics g, int sd, int cx, int noiY, boolean sau, int bd, ItemSet actor, boolean nho) {
    Image sh = nho ? kls() : kl();
    if (sh == null) {
      return;
    }
    int wF = nho ? KW2 : KW;
    int hF = nho ? KH2 : KH;
    // Operator precedence groups the sum before & 7, so frame = ((bd >> 1) + ((hash >> 5) & 7)) &
    // 7 picks one of 8 columns; the level sd picks the row.
    int f = (bd >> 1) + ((actor.hashCode() >> 5) & 7) & 7;
    // The frame is centred on (cx, noiY), and sau mirrors it.
    g.drawRegion(sh,
      f * wF,
      sd * hF,
      wF,
      hF,
      sau ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
      cx - wF / 2,
      noiY - hF / 2,
      0);
  }

  public static void back0(ItemSet actor, Graphics g, int cam, int cx, int noiY) {
    try {
      UMinhFx.back(actor,
        g,
        3,
        cam,
        cx,
        noiY);
      int sd = bacKL(actor);
      if (sd < 0) {
        return;
      }
      int bd = UMinhDo.spd();
      int a0 = goc(actor,
        bd);
      // Only the half of the orbit with sn <= 0 is drawn here, behind the owner; front0 draws the
      // sn > 0 half, so the pet passes behind and in front as the angle advances. The behind half
      // is always mirrored.
      int sn = NangCapFx.sn(a0);
      if (sn > 0) {
        return;
      }
      int nho = cheDoNho();
      if (nho > 0) {
        // Scene and assets views use the small sheet, the smaller radii DX2 and RY2, and the lift
        // CY2; the scene view also shifts the pet 5 pixels right. Each radius product is shifted
        // right by 10 bits.
        int cxP = cx + (nho == 1 ? 5 : 0) + (NangCapFx.sn(a0 + 64) * (DX2) >> 10);
        vePet(g,
          sd,
          cxP,
          noiY - CY2 + (sn * (RY2) >> 10),
          true,
          bd,
          actor,
          true);
        return;
      }
      {
        // Normal view: the horizontal swing of RX comes from the angle shifted by a quarter turn,
        // and the vertical swing of RY sits CY pixels above noiY.
        int cxP = cx + (NangCapFx.sn(a0 + 64) * (RX) >> 10);
        vePet(g,
          sd,
          cxP,
          noiY - CY + (sn * (RY) >> 10),
          true,
          bd,
          actor);
      }
    } catch (Throwable t) {
    }
  }

  public static void front0(ItemSet actor, Graphics g, int cam, int cx, int noiY) {
    try {
      UMinhFx.front(actor,
        g,
        3,
        cam,
        cx,
        noiY);
      int sd = bacKL(actor);
      if (sd < 0) {
        return;
      }
      int bd = UMinhDo.spd();
      int a0 = goc(actor,
        bd);
      int sn = NangCapFx.sn(a0);
      int nho = cheDoNho();
      // Small views draw no particles, only the front half of the orbit.
      if (nho > 0) {
        if (sn > 0) {
          int cxP = cx + (nho == 1 ? 5 : 0) + (NangCapFx.sn(a0 + 64) * (DX2) >> 10);
          vePet(g,
            sd,
            cxP,
            noiY - CY2 + (sn * (RY2) >> 10),
            false,
            bd,
            actor,
            true);
        }
        return;
      }
      {
        // cxP and cyP stay relative to the owner, so hat places particles in the same frame of
        // reference as the pet.
        int cxP = NangCapFx.sn(a0 + 64) * (RX) >> 10;
        int cyP = -CY + (sn * (RY) >> 10);
        if (sn > 0) {
          vePet(g,
            sd,
            cx + cxP,
            noiY + cyP,
            false,
            bd,
            actor);
        }
        // In normal view, particles are stepped and drawn on every call, whichever half the pet is
        // on; sau tells hat to mirror spawn offsets while the pet is behind.
        hat(actor,
          g,
          sd,
          cxP,
          cyP,
          sn <= 0,
          cx,
          noiY,
          bd);
      }
    } catch (Throwable t) {
    }
  }

  // Finds or assigns (least recently seen) a particle slot for the given owner.
  static int oHat(Object actor, int bd) {
    int i = 0;
    while (i < 8) {
      if (hE[i] == actor) {
        hSeen[i] = bd;
        return i;
      }
      i = i + 1;
    }
    // Prefers the first empty slot; otherwise it takes the slot with the smallest hSeen. A reused
    // slot has its 30 lifetimes zeroed, so the previous owner's particles disappear.
    int slot = 0;
    int oldS = Integer.MAX_VALUE;
    i = 0;
    while (i < 8) {
      if (hE[i] == null) {
        slot = i;
        break;
      }
      if (hSeen[i] < oldS) {
        oldS = hSeen[i];
        slot = i;
      }
      i = i + 1;
    }
    hE[slot] = actor;
    hSeen[slot] = bd;
    // Setting hBuoc to bd - 1 makes hat treat the current tick as new and step the slot
    // immediately.
    hBuoc[slot] = bd - 1;
    i = slot * 30;
    while (i < slot * 30 + 30) {
      ql[i] = 0;
      i = i + 1;
    }
    return slot;
  }

  /**
   * Writes into the owner's 30-entry ring at hNext, overwriting whatever is there, live or not.
   * Positions are in 1/16 pixel relative to the owner anchor, and velocities use the same units
   * per step. qm keeps the starting lifetime for age-based frames.
   */
  static void sinh(int s, int x0, int y0, int vx0, int vy0, int v, int c) {
    int i = s * 30 + hNext[s];
    hNext[s] = (hNext[s] + 1) % 30;
    qx[i] = x0;
    qy[i] = y0;
    qvx[i] = vx0;
    qvy[i] = vy0;
    ql[i] = v;
    qm[i] = v;
    qc[i] = (byte) c;
    return;
  }

  /**
   * Spawns, steps and draws one owner's particles. Spawn offsets come in relative to the owner,
   * and cx and noiY turn them into screen positions.
   */
  static void hat(ItemSet actor, Graphics g, int sd, int cxP, int cyP, boolean sau, int cx, int noiY, int bd) {
    // Level 0 has no particles.
    if (sd == 0) {
      return;
    }
    int s = oHat(actor,
      bd);
    // Spawning and movement happen at most once per distinct bd value, so repeated draws within
    // one tick do not speed the particles up.
    if (hBuoc[s] != bd) {
      hBuoc[s] = bd;
      // Level 1: one particle on each even tick, with positive y velocity (down the screen, since
      // J2ME y grows downward), a kind from rnd(3) and a lifetime from randomInRange(22, 34).
      if (sd == 1) {
        if ((bd & 1) == 0) {
          int lx = UMinhFx.randomInRange(-5, RX);
          int ly = UMinhFx.randomInRange(-21, -5);
          if (sau) {
            lx = -lx;
          }
          sinh(s,
            (cxP + lx) << 4,
            (cyP + ly) << 4,
            UMinhFx.randomInRange(-(DX2), DX2),
            UMinhFx.randomInRange(6, 12),
            UMinhFx.randomInRange(22, 34),
            UMinhFx.rnd(3));
        }
      }
      else {
        // Level 2: two rising kind-3 particles on every tick, plus a kind-4 particle on every
        // third tick whose x offset follows the sau mirror.
        int q = 0;
        while (q < 2) {
          sinh(s,
            (cxP + UMinhFx.randomInRange(-RX, RX)) << 4,
            (cyP + UMinhFx.randomInRange(-17, 11)) << 4,
            UMinhFx.randomInRange(-(DX2), DX2),
            -UMinhFx.randomInRange(10, 20),
            UMinhFx.randomInRange(10, 18),
            3);
          q = q + 1;
        }
        if (bd % 3 == 0) {
          int lx = UMinhFx.randomInRange(-2, RX);
          if (sau) {
            lx = -lx;
          }
          sinh(s,
            (cxP + lx) << 4,
            (cyP + UMinhFx.randomInRange(-19, -6)) << 4,
            UMinhFx.randomInRange(-2, 2),
            -UMinhFx.randomInRange(10, 14),
            12,
            4);
        }
      }
      // Only live particles move; each step adds the velocity to the position and uses up one unit
      // of lifetime.
      int q = s * 30;
      while (q < s * 30 + 30) {
        if (ql[q] > 0) {
          qx[q] = qx[q] + qvx[q];
          qy[q] = qy[q] + qvy[q];
          ql[q] = ql[q] - 1;
        }
        q = q + 1;
      }
    }
    Image iktS = sd == 1 ? kt() : null;
    Image ln = sd == 2 ? ln() : null;
    Image lwS = sd == 2 ? lw() : null;
    int q = s * 30;
    while (q < s * 30 + 30) {
      if (ql[q] > 0) {
        int px = cx + (qx[q] >> 4);
        int py = noiY + (qy[q] >> 4);
        byte kc = qc[q];
        if (kc <= 2) {
          if (iktS != null) {
            // Small particles cycle through four 5x5 frames, offset by the particle index so
            // neighbours are out of phase; kc picks the row.
            int idx = (bd + (q % 30) * 3) >> 1 & 3;
            g.drawRegion(iktS,
              idx * 5,
              kc * 5,
              5,
              5,
              Sprite.TRANS_NONE,
              px - (RX2 / 2),
              py - (RX2 / 2),
              0);
          }
        }
        else {
          // Kinds 3 and 4 pick one of four frames by age: e.g. qm 12 and ql 5 give (7*4)/12 = 2.
          // qm is never below ql, so it is nonzero whenever ql > 0.
          int fr = (qm[q] - ql[q]) * 4 / qm[q];
          if (fr > 3) {
            fr = 3;
          }
          if (kc == 4) {
            if (lwS != null) {
              // Kind 4 uses 7x12 frames drawn up from near the particle point; kind 3 uses 5x5
              // frames placed like the small particles.
              g.drawRegion(lwS,
                fr * 7,
                0,
                7,
                12,
                Sprite.TRANS_NONE,
                px - 3,
                py - 11,
                0);
            }
          }
          else {
            if (ln != null) {
              g.drawRegion(ln,
                fr * 5,
                0,
                5,
                5,
                Sprite.TRANS_NONE,
                px - (RX2 / 2),
                py - (RX2 / 2),
                0);
            }
          }
        }
      }
      q = q + 1;
    }
    return;
  }

  static void ban0(ItemSet actor) {
    // Stores the owner's level for the next dan0 call; an owner with no level maps to row 0.
    int k = bacKL(actor);
    klBan = k < 0 ? 0 : k;
    return;
  }

  static void dan0(Graphics g, short[] ax, short[] ay, int f, int bd) {
    int fx0 = ax[f];
    int fy0 = ay[f];
    // To find the direction, the head x is compared with the point two samples back, stepping
    // further back while x is unchanged; a positive difference mirrors the pet sprite.
    int k = f - 2;
    if (k < 0) {
      k = 0;
    }
    int dir = fx0 - ax[k];
    while (dir == 0 && k > 0) {
      k = k - 1;
      dir = fx0 - ax[k];
    }
    int lvl = klBan;
    {
      Image vk = vet();
      if (vk != null) {
        // Fourteen sample distances, 112, 160, ... 736 in steps of 48, go to UMinhFx.samp along
        // with output arrays; the returned count is used as the number of filled samples, whose
        // positions are in 1/16 pixel.
        int n = 14;
        int q = 0;
        while (q < n) {
          UMinhFx.sampleDist[q] = 112 + q * 48;
          q = q + 1;
        }
        int take = UMinhFx.samp(ax,
          ay,
          f,
          n,
          UMinhFx.wispX,
          UMinhFx.wispY,
          UMinhFx.wispTanX,
          UMinhFx.wispTanY);
        // Each level owns a 32-pixel-high band of the sheet. The lower 16 rows are drawn first,
        // then the upper 16 over them, both from the farthest sample to the nearest. The column
        // shrinks with distance, e.g. q = 5 uses column 5, then 4, clamped at 0.
        int rowB = lvl * 32;
        q = take - 1;
        while (q >= 0) {
          int cIdx = 7 - q / 2;
          g.drawRegion(vk,
            (cIdx < 0 ? 0 : cIdx) * 16,
            rowB + 16,
            16,
            16,
            Sprite.TRANS_NONE,
            (UMinhFx.wispX[q] >> 4) - 8,
            (UMinhFx.wispY[q] >> 4) - 8,
            0);
          q = q - 1;
        }
        q = take - 1;
        while (q >= 0) {
          int cIdx = 6 - q / 2;
          g.drawRegion(vk,
            (cIdx < 0 ? 0 : cIdx) * 16,
            rowB,
            16,
            16,
            Sprite.TRANS_NONE,
            (UMinhFx.wispX[q] >> 4) - 8,
            (UMinhFx.wispY[q] >> 4) - 8,
            0);
          q = q - 1;
        }
      }
    }
    {
      Image kl = kl();
      if (kl != null) {
        // The pet rides at the head, animated from the tick, with its row set by level, 3 pixels
        // above centre.
        int f0 = (bd >> 1) & 7;
        int sx = dir > 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        int dx = fx0 - KW / 2;
        int dy = fy0 - KH / 2 - 3;
        g.drawRegion(kl,
          f0 * KW,
          lvl * KH,
          KW,
          KH,
          sx,
          dx,
          dy,
          0);
      }
    }
    return;
  }

  static int hpKL0(int hp) {
    // With hpMon set, the bonus is the equipment average from tongMon; otherwise it comes from the
    // single level given by bacMinh. E.g. hp 1000 at level 2 with klHp[2] = 100 becomes nhan(1000,
    // 100) = 2000.
    if (hpMon) {
      int kl = tongMon(klHp);
      if (kl <= 0) {
        return hp;
      }
      return nhan(hp,
        kl);
    }
    int sd = bacMinh();
    if (sd < 0 || klHp[sd] <= 0) {
      return hp;
    }
    return nhan(hp,
      klHp[sd]);
  }

  /**
   * Sums bh[level - 1] over the first five equipped items and divides by 5, so empty or
   * non-matching slots count as zero; e.g. two level-3 pieces with bh[2] = 100 give 200 / 5 = 40.
   * Levels here run 1..3.
   */
  static int tongMon(int[] bh) {
    Character net = TerrainMidlet.network;
    if (net == null || net.partsA == null || net.partsA.items == null) {
      return 0;
    }
    int s = 0;
    int t = 0;
    while (t < 5 && t < net.partsA.items.length) {
      int tr = capDe(net.partsA.items[t]);
      if (tr > 0 && tr <= bh.length) {
        int v = bh[tr - 1];
        s = s + v;
      }
      t = t + 1;
    }
    return s / 5;
  }

  static int smKL(int dmg) {
    int kl = dameKL();
    // A bonus of zero or less leaves damage unchanged.
    if (kl <= 0) {
      return dmg;
    }
    return nhan(dmg,
      kl);
  }

  static int dameKL0() {
    // Without dameMon, the percentage comes from the local level (0 when there is none); with it,
    // the percentage is the same five-slot average as tongMon, taken over klDame.
    if (!dameMon) {
      int sd = bacMinh();
      return sd < 0 ? 0 : klDame[sd];
    }
    Character net = TerrainMidlet.network;
    if (net == null || net.partsA == null || net.partsA.items == null) {
      return 0;
    }
    int s = 0;
    int t = 0;
    while (t < 5 && t < net.partsA.items.length) {
      int tr = capDe(net.partsA.items[t]);
      if (tr > 0) {
        int v = klDame[tr - 1];
        s = s + v;
      }
      t = t + 1;
    }
    return s / 5;
  }

  static int capDe(Item i) {
    // Only items with itemId 87 and hasIcon false count. Their level is read from the name of the
    // matching inventory entry through capTen; any other item gives 0.
    if (i == null || i.hasIcon || i.itemId != ID) {
      return 0;
    }
    return capTen(tenKey(i.tier));
  }

  static String tenKey(int trang) {
    // The first non-icon inventory item whose tier matches wins; returns null when the inventory
    // is absent or has no match.
    Vector items = Assets.inventory;
    if (items == null) {
      return null;
    }
    int i = 0;
    while (i < items.size()) {
      Object o = items.elementAt(i);
      if (o instanceof Item) {
        Item cd = (Item) o;
        if (!cd.hasIcon && cd.tier == trang) {
          return cd.name;
        }
      }
      i = i + 1;
    }
    return null;
  }

  // Level from a trailing " N" (1-2 digits, before an optional " +..."), clamped to 1..3.
  static int capTen0(String rawName) {
    if (rawName == null) {
      return 1;
    }
    int e = rawName.length();
    // A '+' with a space before it ends the number part. E.g. in "Item 2 +5", e becomes the index
    // of the space before '+', and the digit run "2" before it gives 2.
    int pl = rawName.lastIndexOf('+');
    if (pl > 0 && rawName.charAt(pl - 1) == ' ') {
      e = pl - 1;
    }
    int b = e;
    while (b > 0 && rawName.charAt(b - 1) >= '0'
      && rawName.charAt(b - 1) <= '9') {
      b = b - 1;
    }
    // No digits, digits at the very start, no space before the digits, or three or more digits all
    // give 1. "Item 12" parses as 12 and is clamped to 3.
    if (b == e || b == 0 || rawName.charAt(b - 1) != ' ' || e - b > 2) {
      return 1;
    }
    int v = Integer.parseInt(rawName.substring(b, e));
    return v < 1 ? 1 : (v > 3 ? 3 : v);
  }

  static int csKL0(int skill, int power) {
    // Skills 2, 3 and 4 use klPt, klMm and klDd at the local level; other skills and zero entries
    // leave power unchanged.
    int sd = bacMinh();
    if (sd < 0 || sd > 2) {
      return power;
    }
    int p = 0;
    if (skill == 2) {
      p = klPt[sd];
    }
    else if (skill == 3) {
      p = klMm[sd];
    }
    else if (skill == 4) {
      p = klDd[sd];
    }
    if (p <= 0) {
      return power;
    }
    return nhan(power,
      p);
  }

  static int nhan(int d, int pct) {
    // Adds pct percent, computed in long so large values do not overflow before clampLong. Example:
    // nhan(200, 50) = 300.
    return CaiTrangFx.clampLong((long) d * (long) (100 + pct) / 100);
  }

  /**
   * Message: an unsigned byte count, then per entry a 4-byte id and a 1-byte level for klSet. A
   * truncated stream stops in the catch, keeping the entries already applied. The assets screen is
   * refreshed through CaiTrangFx.o when it is showing.
   */
  static void msgKL0(DataInputStream d) {
    try {
      int n = d.readUnsignedByte();
      int i = 0;
      while (i < n) {
        klSet(d.readInt(),
          d.readByte());
        i = i + 1;
      }
      if (Assets.instance != null && Game.currentScreen == Assets.instance
        && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
        CaiTrangFx.o(Assets.instance);
      }
    } catch (Throwable t) {
    }
    return;
  }

  /**
   * Reads two ids and a count of damage/HP percent pairs, keeping only the first three. Optional
   * fields follow, guarded by available(): ttId and manhId (-1 when absent), a count of skill
   * triples, and two flag bytes.
   */
  static void msgCfg0(DataInputStream d) {
    try {
      ltId = d.readShort();
      ctId = d.readShort();
      int n = d.readUnsignedByte();
      int[] dq = new int[3];
      int[] as = new int[3];
      int j = 0;
      while (j < 3) {
        dq[j] = klDame[j];
        as[j] = klHp[j];
        j = j + 1;
      }
      j = 0;
      while (j < n) {
        int tq = d.readShort();
        int as2 = d.readShort();
        if (j < 3) {
          dq[j] = tq;
          as[j] = as2;
        }
        j = j + 1;
      }
      // Levels without a pair keep their previous values. If reading fails before this point, the
      // old damage and HP tables stay in place.
      klDame = dq;
      klHp = as;
      ttId = d.available() >= 2 ? (int) d.readShort() : -1;
      manhId = d.available() >= 2 ? (int) d.readShort() : -1;
      // Unlike the damage and HP tables, the skill tables start from zero, so levels missing from
      // the message get no skill bonus.
      int[] pt = new int[3];
      int[] mm = new int[3];
      int[] dd = new int[3];
      int np = d.available() >= 1 ? d.readUnsignedByte() : 0;
      j = 0;
      while (j < np && d.available() >= 6) {
        int p = d.readShort();
        int m = d.readShort();
        int dd2 = d.readShort();
        if (j < 3) {
          pt[j] = p;
          mm[j] = m;
          dd[j] = dd2;
        }
        j = j + 1;
      }
      klPt = pt;
      klMm = mm;
      klDd = dd;
      dameMon = d.available() >= 1 && d.readByte() == 1;
      // hpMon can be set only when dameMon is, and its byte is read only in that case.
      hpMon = dameMon && d.available() >= 1 && d.readByte() == 1;
      if (Assets.instance != null && Game.currentScreen == Assets.instance
        && TerrainMidlet.network != null && TerrainMidlet.network.partsA != null) {
        CaiTrangFx.o(Assets.instance);
      }
    } catch (Throwable t) {
    }
    return;
  }

  /**
   * Clears the level table and feature flags and releases the particle owners. Particle arrays are
   * not cleared here; oHat zeroes a slot's lifetimes when it reassigns the slot.
   */
  static void datLai0() {
    klN = 0;
    klNext = 0;
    dameMon = false;
    hpMon = false;
    int i = 0;
    while (i < 8) {
      hE[i] = null;
      i = i + 1;
    }
    return;
  }

  /**
   * The unsuffixed methods from here on delegate to ThanFx, while the 0-suffixed methods above
   * hold this class's own implementation.
   */
  static int bacKL(ItemSet a) {
    return ThanFx.bacKL(a);
  }

  static int bacMinh() {
    return ThanFx.bacMinh();
  }

  public static void back(ItemSet a, Graphics g, int c, int x, int y) {
    ThanFx.back(a,
      g,
      c,
      x,
      y);
    return;
  }

  public static void front(ItemSet a, Graphics g, int c, int x, int y) {
    ThanFx.front(a,
      g,
      c,
      x,
      y);
    return;
  }

  static void ban(ItemSet a) {
    ThanFx.ban(a);
    return;
  }

  static void dan(Graphics g, short[] ax, short[] ay, int f, int b) {
    ThanFx.dan(g,
      ax,
      ay,
      f,
      b);
    return;
  }

  static int capTen(String n) {
    return ThanFx.capTen(n);
  }

  static int dameKL() {
    return ThanFx.dameKL();
  }

  static int hpKL(int hp) {
    return ThanFx.hpKL(hp);
  }

  static int csKL(int sk, int p) {
    return ThanFx.csKL(sk,
      p);
  }

  static void msgCfg(DataInputStream d) {
    ThanFx.msgCfg(d);
    return;
  }

  static void msgKL(DataInputStream d) {
    ThanFx.msgKL(d);
    return;
  }

  static void datLai() {
    ThanFx.datLai();
    return;
  }
}
