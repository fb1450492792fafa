/*
 * Draws per-player custom skins and their effects, and fetches, checks and stores the skin packs
 * they come from. Server commands reach msg: they fill an id-to-skin table and a relic table,
 * switch the feature on, feed download chunks and set a storage version. Any draw entry point
 * calls loadSkin, which either returns one of 24 parsed cache entries or reads a copy listed in
 * the RMS index. If no copy is listed, it queues a request, and tick sends that request over the
 * connection. Downloaded packs are checked (magic header, CRC-32), written to their own record
 * store, indexed oldest first and parsed into the cache. slotState holds one status byte per skin
 * number and ties these paths together, and back must run before front or part for the same set so
 * the skin resolved there is reused.
 */
package unnamed;

import selnoVo.TerrainMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds only static state and static methods; every array below indexed by a cache entry is sized
 * NCH and is refilled together in parseSkin.
 */
public final class SkinRiengFx {

	// ===== Gói mạng =====
	static final int MSS = 113;
	/**
	 * sendRequest writes a message with command MSS whose payload is this action byte, a short
	 * skin number and an int byte offset.
	 */
	static final int ACT_XIN = 90;

	/**
	 * Item id that the hat in slot 1 of an item set must carry for a skin to apply; command 93
	 * replaces it.
	 */
	static int id = 94;
	/**
	 * Set by command 93 and cleared by datLai; while false, la and skinOf report no skin, and tick
	 * and overlay return at once.
	 */
	static boolean enabled;

	// ===== Kích thước các phần của bảng khung =====
	static final int NA = 2520;
	/**
	 * The frame table is four sections of 6-short entries; the first section holds 10 categories ×
	 * 7 rows × 6 parts × 6 = 2520 shorts, and the second holds the same for categories 12 and 13
	 * (2 × 252 = 504).
	 */
	static final int NB = 504;
	/**
	 * Category 10 frames: 5 animations × 30 parts × 6 shorts = 900, starting at NA + NB = 3024.
	 */
	static final int NC = 900;
	/**
	 * Category 11 frames, same layout, starting at NA + NB + NC = 3924.
	 */
	static final int ND = 900;
	/**
	 * 4824 shorts; parseSkin rejects any pack whose table is shorter.
	 */
	static final int NTAB = NA + NB + NC + ND;

	// ===== Loại lớp hiệu ứng =====
	static final int HAO = 1;
	static final int VONG = 2;
	static final int HAT = 3;
	static final int THU = 4;
	static final int BAY = 5;
	static final int DAU = 6;
	/**
	 * Only kinds 1 to 6 are drawn by drawLayers. Kinds DAN, BAN, NO and BUOC are picked out by
	 * bullet, shot, impact, overlay and buoc.
	 */
	static final int DAN = 7;
	static final int BAN = 8;
	static final int NO = 9;
	static final int BUOC = 10;

	// ===== Cờ lớp =====
	static final int SAU = 1;
	static final int TRUOC = 2;
	static final int NHO = 4;
	static final int TACH = 8;
	/**
	 * Each parsed layer takes LW = 15 shorts: kind, effect image index, flag bits (SAU back pass,
	 * TRUOC front pass, NHO kept in low-power mode, TACH split across both passes), then 12
	 * parameters.
	 */
	static final int LW = 15;

	// Chu kỳ 12 tick
	static final int[] PHA = { 0, 1, 2, 1 };
	/**
	 * Skin numbers are valid from 1 to SO_MAX - 1; slotState has one byte per number.
	 */
	static final int SO_MAX = 32000;
	/**
	 * nodeIds/nodeSkins form a table of up to 512 id-to-skin pairs; once full, nNext picks the
	 * slot to overwrite in turn.
	 */
	static final int NN = 512;
	static final int[] nodeIds = new int[NN];
	static final short[] nodeSkins = new short[NN];
	static int nodeCount, nNext;
	/**
	 * Parallel arrays from command 91, looked up by skRuong; replaced as a pair, never edited in
	 * place.
	 */
	static int[] rKey = new int[0];
	static short[] relicSkins = new short[0];
	/**
	 * Item set last passed to back, with its skin in drawOwnerSkin, so front, part and veRong can
	 * skip skinOf for that set; command 90 clears it because the mapping may have changed.
	 */
	static ItemSet drawOwner;
	static int drawOwnerSkin;
	static final int NCH = 24;
	static final int[] cacheSkin = new int[NCH];
	static final byte[][] cachePack = new byte[NCH][];
	static final int[][] cOff = new int[NCH][];
	static final int[][] cLen = new int[NCH][];
	static final short[][] cTab = new short[NCH][];
	/**
	 * Four atlases per entry from pack sections 1 to 4: face 0 for body categories 0-9, 1 for
	 * categories 12/13, 2 for category 10, 3 for category 11; the Tried flags stop repeated decode
	 * attempts after a failure.
	 */
	static final Image[][] cacheAtlas = new Image[NCH][4];
	static final boolean[][] cacheAtlasTried = new boolean[NCH][4];
	static final Image[] cIcon = new Image[NCH];
	static final boolean[] cIconT = new boolean[NCH];
	// giải mã hiệu ứng
	static final Image[][] cacheEffect = new Image[NCH][];
	static final boolean[][] cacheEffectTried = new boolean[NCH][];
	static final short[][] cacheLayer = new short[NCH][];
	static final int[] cacheLayerCount = new int[NCH];
	/**
	 * Last-use stamps from the rising counter dung; parseSkin evicts the lowest stamp when no slot
	 * is empty.
	 */
	static final int[] cDung = new int[NCH];
	/**
	 * 1 when the entry has a BUOC layer, so buoc can skip skins without footsteps cheaply.
	 */
	static final int[] cBuoc = new int[NCH];
	static int dung;
	/**
	 * Per-skin status: 0 unknown (may be requested), 1 listed in the RMS index, 2 queued or
	 * downloading, 3 set by command 94, 4 failed validation; only 0 leads to a new request.
	 */
	static byte[] slotState;
	static int loadFrame = -1, loadCount;
	static int[] crcTable;
	static final int RMS_MAX = 120;
	static final String RMS = "sri";
	/**
	 * Up to 24 skins waiting to be downloaded, served from index 0.
	 */
	static final short[] waitQueue = new short[NCH];
	static int waitCount;
	/**
	 * Download in progress: downloadSkin is -1 when idle, taiTong the expected total, taiOff the
	 * next byte offset, downloadRetries the timeouts since the last accepted chunk.
	 */
	static int downloadSkin = -1, taiTong, taiOff, downloadRetries;
	static byte[] taiBuf;
	/**
	 * nghiDen is a time in milliseconds before which tick starts no new download.
	 */
	static long downloadTime, nghiDen;
	/**
	 * Skins stored in RMS, oldest first; mirrored in record 1 of the "sri" store together with
	 * phienBan.
	 */
	static short[] storeSkins = new short[0];
	static int phienBan;
	/**
	 * Skin of the last shooter, read by bullet and impact for the projectile that follows.
	 */
	static int shotSkin;
	/**
	 * Ring of 24 one-shot effects (shot and impact) drawn by overlay; mLoai holds the layer kind
	 * to play.
	 */
	static final int NM = 24;
	static final int[] fxX = new int[NM];
	static final int[] fxY = new int[NM];
	static final int[] fxTime = new int[NM];
	static final int[] fxSkin = new int[NM];
	static final byte[] mLoai = new byte[NM];
	static int mNext;
	/**
	 * Ring of 64 footstep marks written by buoc and drawn by overlay.
	 */
	static final int NV_ = 64;
	static final int[] overX = new int[NV_];
	static final int[] overY = new int[NV_];
	static final int[] overTime = new int[NV_];
	static final int[] overSkin = new int[NV_];
	static int vNext;
	/**
	 * Last known position and item set for each of the first 16 fighters, used by buoc to detect
	 * movement.
	 */
	static final int[] lastX = new int[16];
	static final int[] lastY = new int[16];
	static final ItemSet[] lastOwner = new ItemSet[16];

	private SkinRiengFx() {
	}

	/**
	 * Updates the pair in place when the id is known, so duplicates never take two slots.
	 */
	static void setNodeSkin(int iddb, int skin) {
		for (int i = 0; i < nodeCount; i++)
			if (nodeIds[i] == iddb) {
				nodeSkins[i] = (short) skin;
				return;
			}
		int v;
		// When full, the 513th new id overwrites slot 0, the next one slot 1, and so on.
		if (nodeCount < NN)
			v = nodeCount++;
		else {
			v = nNext;
			nNext = (nNext + 1) % NN;
		}
		nodeIds[v] = iddb;
		nodeSkins[v] = (short) skin;
	}

	/**
	 * Linear scan; 0 means no skin for this id.
	 */
	static int getNodeSkin(int iddb) {
		for (int i = 0; i < nodeCount; i++)
			if (nodeIds[i] == iddb)
				return nodeSkins[i];
		return 0;
	}

	/**
	 * Copies both references once so the loop reads one matching pair even if command 91 swaps the
	 * arrays; stops at the shorter array.
	 */
	static int skRuong(int key) {
		final int[] keys = rKey;
		final short[] skins = relicSkins;
		for (int i = 0; i < keys.length && i < skins.length; i++)
			if (keys[i] == key)
				return skins[i];
		return 0;
	}

	public static boolean la(Item item) {
		return enabled && item != null && !item.hasIcon && item.category >= 0 && item.itemId == id;
	}

	/**
	 * A set has a skin only when the item in slot 1 has no icon and carries the configured id.
	 */
	static int skinOf(ItemSet js) {
		if (!enabled || js == null || js.items == null || js.items.length < 2)
			return 0;
		final Item hat = js.items[1];
		if (hat == null || hat.hasIcon || hat.itemId != id)
			return 0;
		final int iddb = DeFx.iddbOf(js);
		int skin = iddb != Integer.MIN_VALUE ? getNodeSkin(iddb) : 0;
		// When no entry exists under the set's own id, falls back to the local player's network
		// index, but only if minh recognises this set as the local fighter's and the index differs
		// from the id already tried.
		if (skin == 0) {
			final int m = minh(js);
			if (m != Integer.MIN_VALUE && m != iddb)
				skin = getNodeSkin(m);
		}
		return skin;
	}

	/**
	 * Returns Integer.MIN_VALUE as "not the local player" when any piece is missing or the set
	 * belongs to someone else; any exception maps to the same value.
	 */
	static int minh(ItemSet js) {
		try {
			final Character nw = TerrainMidlet.network;
			final Fighter[] ch = Battlefield.fighters;
			final byte me = GameScreen.myIndex;
			if (nw == null || ch == null || me < 0 || me >= ch.length || ch[me] == null || ch[me].itemSet != js)
				return Integer.MIN_VALUE;
			return nw.index;
		} catch (Throwable t) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Reuses the skin resolved in back when the set now being drawn is that same set.
	 */
	static int soDangVe() {
		final ItemSet me = NvMoiFx.curJe;
		return (me != null && me == drawOwner) ? drawOwnerSkin : skinOf(me);
	}

	/**
	 * Returns a cache entry index, or -1 while the skin is not ready; a hit only refreshes the
	 * entry's use stamp.
	 */
	static int loadSkin(int skin) {
		if (skin <= 0 || skin >= SO_MAX)
			return -1;
		for (int i = 0; i < NCH; i++)
			if (cacheSkin[i] == skin) {
				cDung[i] = ++dung;
				return i;
			}
		// The status table and RMS index are loaded on the first lookup, not at startup.
		if (slotState == null) {
			slotState = new byte[SO_MAX];
			loadIndex();
		}
		byte st = slotState[skin];
		// State 1 means a copy is listed in the RMS index. At most 2 such reads and parses are
		// done per UMinhDo.spd() value, so many new skins on screen do not stall one frame.
		if (st == 1) {
			final int f = UMinhDo.spd();
			if (f != loadFrame) {
				loadFrame = f;
				loadCount = 0;
			}
			if (loadCount >= 2)
				return -1;
			loadCount++;
			final byte[] buf = rmsDoc(skin);
			if (buf != null) {
				final int ok = parseSkin(skin, buf);
				if (ok >= 0)
					return ok;
			}
			// A missing or unparsable stored copy is deleted from RMS and the index, and the
			// status falls back to 0 so the same call requests a fresh download.
			removeSkin(skin);
			slotState[skin] = 0;
			st = 0;
		}
		// States 2, 3 and 4 return -1 without a request, so a skin already queued, marked by
		// command 94 or found invalid is not asked for again.
		if (st == 0)
			requestSkin(skin);
		return -1;
	}

	/**
	 * Returns the cache entry filled, or -1 if the pack or its frame table is invalid; a bad layer
	 * section only leaves the skin without effects.
	 */
	static int parseSkin(int skin, byte[] buf) {
		final int[] off = new int[32], len = new int[32];
		if (!doc(buf, off, len))
			return -1;
		short[] tab = null;
		try {
			final int o = off[0], l = len[0];
			if (l >= 2) {
				// Section 0: a big-endian count followed by that many big-endian shorts; e.g.
				// count 4824 needs at least 2 + 9648 bytes.
				final int n = ((buf[o] & 255) << 8) | (buf[o + 1] & 255);
				if (n >= NTAB && 2 + n * 2 <= l) {
					tab = new short[n];
					for (int i = 0; i < n; i++) {
						final int p = o + 2 + i * 2;
						tab[i] = (short) (((buf[p] & 255) << 8) | (buf[p + 1] & 255));
					}
				}
			}
		} catch (Throwable t) {
			tab = null;
		}
		if (tab == null)
			return -1;
		short[] layers = null;
		int nLayers = 0, maxEffect = 0;
		int needBuoc = 0;
		try {
			final int o = off[6], l = len[6];
			// Section 6 holds the layers after a fixed two-byte header and a count byte; each
			// layer is 27 bytes: kind, effect index and flags as single bytes, then 12 big-endian
			// shorts (3 + 24).
			if (l >= 3 && buf[o] == 0x46 && buf[o + 1] == 0x03) {
				nLayers = buf[o + 2] & 255;
				// More than 16 layers, or fewer bytes than the count needs, leaves the skin with
				// no layers.
				if (nLayers > 16 || 3 + nLayers * 27 > l)
					nLayers = 0;
				layers = new short[nLayers * LW];
				for (int i = 0; i < nLayers; i++) {
					final int p = o + 3 + i * 27;
					layers[i * LW] = (short) (buf[p] & 255);
					layers[i * LW + 1] = (short) (buf[p + 1] & 255);
					layers[i * LW + 2] = (short) (buf[p + 2] & 255);
					for (int k = 0; k < 12; k++) {
						final int q = p + 3 + k * 2;
						layers[i * LW + 3 + k] = (short) (((buf[q] & 255) << 8) | (buf[q + 1] & 255));
					}
					// maxEffect ends as the largest effect index + 1 and sizes the per-entry
					// effect image cache.
					if (layers[i * LW + 1] + 1 > maxEffect)
						maxEffect = layers[i * LW + 1] + 1;
					if (layers[i * LW] == BUOC)
						needBuoc = 1;
				}
			}
		} catch (Throwable t) {
			layers = null;
			nLayers = 0;
		}
		int victim = 0;
		// Prefers an empty slot; among slots that are both empty or both used, the lower stamp
		// wins. Example: slot 0 used and slot 3 empty gives 3; with all used, the least recently
		// used entry is replaced.
		for (int i = 1; i < NCH; i++)
			if ((cacheSkin[i] == 0 && cacheSkin[victim] != 0)
					|| (cacheSkin[i] == 0) == (cacheSkin[victim] == 0) && cDung[i] < cDung[victim])
				victim = i;
		cacheSkin[victim] = skin;
		cachePack[victim] = buf;
		cOff[victim] = off;
		cLen[victim] = len;
		cTab[victim] = tab;
		// Clears images decoded for the skin that held this slot before.
		for (int i = 0; i < 4; i++) {
			cacheAtlas[victim][i] = null;
			cacheAtlasTried[victim][i] = false;
		}
		cIcon[victim] = null;
		cIconT[victim] = false;
		cacheEffect[victim] = new Image[Math.max(1, maxEffect)];
		cacheEffectTried[victim] = new boolean[Math.max(1, maxEffect)];
		cacheLayer[victim] = layers != null ? layers : new short[0];
		cacheLayerCount[victim] = layers != null ? nLayers : 0;
		cBuoc[victim] = needBuoc;
		cDung[victim] = ++dung;
		return victim;
	}

	/**
	 * Fills off/len with section positions and returns false on any format error. Layout: "SKR3",
	 * the section count at byte 6, a directory from byte 7 of 5 bytes per section (id, 4-byte
	 * length), the section data in directory order, then a 4-byte big-endian CRC-32 of everything
	 * before it.
	 */
	static boolean doc(byte[] b, int[] off, int[] len) {
		if (b == null || b.length < 12 || b[0] != 'S' || b[1] != 'K' || b[2] != 'R' || b[3] != '3')
			return false;
		final int L = b.length;
		final int want = ((b[L - 4] & 255) << 24) | ((b[L - 3] & 255) << 16) | ((b[L - 2] & 255) << 8) | (b[L - 1] & 255);
		if (crc32Of(b, 0, L - 4) != want)
			return false;
		final int n = b[6] & 255;
		int p = 7;
		// Data starts after the directory; e.g. with 3 sections the directory is bytes 7 to 21 and
		// the first section starts at 22.
		int o = 7 + n * 5;
		if (o > L - 4)
			return false;
		for (int i = 0; i < n; i++) {
			final int id = b[p] & 255;
			final int l = ((b[p + 1] & 255) << 24) | ((b[p + 2] & 255) << 16) | ((b[p + 3] & 255) << 8) | (b[p + 4] & 255);
			p += 5;
			// Rejects negative lengths and any section that would run into the CRC trailer.
			if (l < 0 || o + l > L - 4)
				return false;
			// Ids of 32 and above are skipped but still move o on; ids not present keep length 0,
			// which decodeImage treats as no image.
			if (id < 32) {
				off[id] = o;
				len[id] = l;
			}
			o += l;
		}
		return true;
	}

	/**
	 * Standard reflected CRC-32 (polynomial 0xEDB88320, start -1, final complement); the 256-entry
	 * table is built on first use and kept.
	 */
	static int crc32Of(byte[] b, int start, int len) {
		if (crcTable == null) {
			final int[] t = new int[256];
			for (int i = 0; i < 256; i++) {
				int c = i;
				for (int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
				t[i] = c;
			}
			crcTable = t;
		}
		final int[] t = crcTable;
		int c = -1;
		for (int i = start; i < start + len; i++)
			c = t[(c ^ b[i]) & 255] ^ (c >>> 8);
		return ~c;
	}

	/**
	 * Decodes section idx of a cache entry as an image straight from the cached pack bytes; an
	 * empty section or a decode error gives null.
	 */
	static Image decodeImage(int ent, int idx) {
		final int n = cLen[ent][idx];
		if (n <= 0)
			return null;
		try {
			return Image.createImage(cachePack[ent], cOff[ent][idx], n);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Decodes each face at most once per cache fill, so a broken image is not retried every frame.
	 */
	static Image atlas(int ent, int face) {
		if (cacheAtlas[ent][face] == null && !cacheAtlasTried[ent][face]) {
			cacheAtlasTried[ent][face] = true;
			cacheAtlas[ent][face] = decodeImage(ent, 1 + face);
		}
		return cacheAtlas[ent][face];
	}

	static Image effectImage(int ent, int idx) {
		final Image[] a = cacheEffect[ent];
		// Effect index k reads section 10 + k, and only 32 sections are tracked, so k can be 21 at
		// most.
		if (idx < 0 || idx >= a.length || idx + 10 >= 32)
			return null;
		if (a[idx] == null && !cacheEffectTried[ent][idx]) {
			cacheEffectTried[ent][idx] = true;
			a[idx] = decodeImage(ent, 10 + idx);
		}
		return a[idx];
	}

	/**
	 * Only a status of 0 is queued; when the queue is full the skin stays 0 and a later loadSkin
	 * call tries again.
	 */
	static void requestSkin(int skin) {
		if (slotState == null || skin <= 0 || skin >= SO_MAX || slotState[skin] != 0)
			return;
		if (waitCount >= waitQueue.length)
			return;
		slotState[skin] = 2;
		waitQueue[waitCount++] = (short) skin;
	}

	static void sendRequest(int skin, int offset) {
		try {
			final Message m = new Message((byte) MSS);
			final DataOutputStream d = m.stream();
			d.writeByte(ACT_XIN);
			d.writeShort(skin);
			d.writeInt(offset);
			GameConnection.getInstance().send(m);
			m.close();
		} catch (Throwable t) {
		}
		// Set even when sending fails, so tick's 6-second timeout still governs the retry.
		downloadTime = System.currentTimeMillis();
	}

	/**
	 * Runs one download at a time: it either watches the active one or starts the next queued
	 * skin.
	 */
	public static void tick() {
		try {
			if (!enabled)
				return;
			if (downloadSkin > 0) {
				if (System.currentTimeMillis() - downloadTime > 6000) {
					// Each 6-second silence resends the request from taiOff; the seventh timeout
					// abandons the skin (status back to 0) and pauses new downloads for 30
					// seconds.
					if (++downloadRetries > 6) {
						if (slotState != null)
							slotState[downloadSkin] = 0;
						downloadSkin = -1;
						taiBuf = null;
						nghiDen = System.currentTimeMillis() + 30000;
					} else
						sendRequest(downloadSkin, taiOff);
				}
				return;
			}
			if (waitCount == 0 || System.currentTimeMillis() < nghiDen)
				return;
			// Pops the queue front by shifting the rest down one place.
			final short skin = waitQueue[0];
			waitCount--;
			for (int i = 0; i < waitCount; i++)
				waitQueue[i] = waitQueue[i + 1];
			downloadSkin = skin;
			taiTong = taiOff = downloadRetries = 0;
			taiBuf = null;
			sendRequest(skin, 0);
		} catch (Throwable t) {
		}
	}

	/**
	 * Handles one chunk: short skin, int total size, int offset, unsigned short length, then the
	 * bytes.
	 */
	static void manh(DataInputStream d) throws IOException {
		final int sk = d.readShort();
		final int tong = d.readInt();
		final int o = d.readInt();
		final int l = d.readShort() & 65535;
		// Accepts only the chunk expected next for the active skin, with totals up to 400000; e.g.
		// with total 5000 sent in 2000-byte chunks, offsets must arrive as 0, 2000, 4000.
		if (sk != downloadSkin || tong <= 0 || tong > 400000 || l <= 0 || o != taiOff || o + l > tong)
			return;
		// A new buffer is started only by a chunk at offset 0.
		if (taiBuf == null || taiBuf.length != tong) {
			if (o != 0)
				return;
			taiBuf = new byte[tong];
			taiTong = tong;
		}
		d.readFully(taiBuf, o, l);
		taiOff = o + l;
		// Any accepted chunk resets the timeout count, so retries limit stalls, not the download's
		// total length.
		downloadRetries = 0;
		if (taiOff < taiTong) {
			sendRequest(sk, taiOff);
			return;
		}
		final byte[] buf = taiBuf;
		taiBuf = null;
		downloadSkin = -1;
		// A pack that fails the format or CRC check gets status 4 and is not requested again while
		// that status lasts.
		if (!doc(buf, new int[32], new int[32])) {
			if (slotState != null)
				slotState[sk] = 4;
			return;
		}
		// Stored first so status 1 is backed by an RMS copy, then parsed straight into the cache.
		writeSkin(sk, buf);
		if (slotState != null)
			slotState[sk] = 1;
		parseSkin(sk, buf);
	}

	static RecordStore openStore(String name, boolean create) {
		try {
			return RecordStore.openRecordStore(name, create);
		} catch (Throwable t) {
			return null;
		}
	}

	static void dong(RecordStore r) {
		try {
			if (r != null)
				r.closeRecordStore();
		} catch (Throwable t) {
		}
	}

	/**
	 * One record store per skin, e.g. skin 42 is stored as "sr42".
	 */
	static String storeName(int skin) {
		return new StringBuffer().append("sr").append(skin).toString();
	}

	static void deleteStore(int skin) {
		try {
			RecordStore.deleteRecordStore(storeName(skin));
		} catch (Throwable t) {
		}
	}

	/**
	 * Record 1 of the index store: a 2-byte count, that many 2-byte skin numbers, then an optional
	 * 4-byte phienBan; a count over 128 or past the record's end is read as empty.
	 */
	static void loadIndex() {
		final RecordStore r = openStore(RMS, true);
		if (r == null)
			return;
		try {
			if (r.getNumRecords() > 0) {
				final byte[] rec = r.getRecord(1);
				int count = rec != null && rec.length >= 2 ? ((rec[0] & 255) << 8) | (rec[1] & 255) : 0;
				if (count > 128 || 2 + count * 2 > (rec != null ? rec.length : 0))
					count = 0;
				final short[] arr = new short[count];
				for (int i = 0; i < count; i++) {
					arr[i] = (short) (((rec[2 + i * 2] & 255) << 8) | (rec[3 + i * 2] & 255));
					// Each listed skin starts at status 1, so loadSkin reads it from RMS instead
					// of downloading it.
					if (arr[i] > 0 && arr[i] < SO_MAX)
						slotState[arr[i]] = 1;
				}
				storeSkins = arr;
				final int p = 2 + count * 2;
				if (rec.length >= p + 4)
					phienBan = ((rec[p] & 255) << 24) | ((rec[p + 1] & 255) << 16) | ((rec[p + 2] & 255) << 8) | (rec[p + 3] & 255);
			}
		} catch (Throwable t) {
		}
		dong(r);
	}

	/**
	 * Writes the same layout loadIndex reads; adds record 1 when the store is empty, otherwise
	 * overwrites it.
	 */
	static void saveIndex() {
		final RecordStore r = openStore(RMS, true);
		if (r == null)
			return;
		try {
			final int n = storeSkins.length;
			final byte[] b = new byte[2 + n * 2 + 4];
			b[0] = (byte) (n >> 8);
			b[1] = (byte) n;
			for (int i = 0; i < n; i++) {
				b[2 + i * 2] = (byte) (storeSkins[i] >> 8);
				b[3 + i * 2] = (byte) storeSkins[i];
			}
			final int p = 2 + n * 2;
			b[p] = (byte) (phienBan >> 24);
			b[p + 1] = (byte) (phienBan >> 16);
			b[p + 2] = (byte) (phienBan >> 8);
			b[p + 3] = (byte) phienBan;
			if (r.getNumRecords() == 0)
				r.addRecord(b, 0, b.length);
			else
				r.setRecord(1, b, 0, b.length);
		} catch (Throwable t) {
		}
		dong(r);
	}

	static int indexOf(int skin) {
		for (int i = 0; i < storeSkins.length; i++)
			if (storeSkins[i] == skin)
				return i;
		return -1;
	}

	/**
	 * Keeps order, so index 0 stays the oldest stored skin.
	 */
	static void removeIndex(int i) {
		final int n = storeSkins.length;
		final short[] arr = new short[n - 1];
		System.arraycopy(storeSkins, 0, arr, 0, i);
		System.arraycopy(storeSkins, i + 1, arr, i, n - 1 - i);
		storeSkins = arr;
	}

	/**
	 * Reads only skins listed in the index; a store left over from an old index is ignored.
	 */
	static byte[] rmsDoc(int skin) {
		if (indexOf(skin) < 0)
			return null;
		final RecordStore r = openStore(storeName(skin), false);
		if (r == null)
			return null;
		byte[] b = null;
		try {
			b = r.getRecord(1);
		} catch (Throwable t) {
		}
		dong(r);
		return b;
	}

	static void removeSkin(int skin) {
		deleteStore(skin);
		final int i = indexOf(skin);
		if (i >= 0) {
			removeIndex(i);
			saveIndex();
		}
	}

	/**
	 * Drops any earlier copy first so the new one is appended as the newest entry.
	 */
	static void writeSkin(int skin, byte[] b) {
		final int i = indexOf(skin);
		if (i >= 0)
			removeIndex(i);
		deleteStore(skin);
		boolean ok = false;
		// Up to 4 attempts; each first evicts down to fewer than RMS_MAX stored skins.
		for (int t = 0; t < 4 && !ok; t++) {
			while (storeSkins.length >= RMS_MAX)
				evictOldest();
			RecordStore r = openStore(storeName(skin), true);
			if (r != null) {
				try {
					r.addRecord(b, 0, b.length);
					ok = true;
				} catch (Throwable th) {
					ok = false;
				}
				dong(r);
			}
			// On failure the partial store is deleted and the two oldest skins are evicted to free
			// space; with nothing left to evict it gives up.
			if (!ok) {
				deleteStore(skin);
				if (storeSkins.length == 0)
					break;
				evictOldest();
				evictOldest();
			}
		}
		if (ok) {
			final int n = storeSkins.length;
			final short[] arr = new short[n + 1];
			System.arraycopy(storeSkins, 0, arr, 0, n);
			arr[n] = (short) skin;
			storeSkins = arr;
		}
		// Saved whether or not the write succeeded, since evictions have already changed the
		// index.
		saveIndex();
	}

	/**
	 * The evicted skin goes back to status 0 if it was 1, so it will be downloaded again when
	 * needed.
	 */
	static void evictOldest() {
		if (storeSkins.length == 0)
			return;
		final short skin = storeSkins[0];
		deleteStore(skin);
		if (slotState != null && skin > 0 && skin < SO_MAX && slotState[skin] == 1)
			slotState[skin] = 0;
		removeIndex(0);
	}

	/**
	 * Dispatches server commands 90 to 94; a malformed payload ends in the catch with no effect
	 * beyond what was already applied.
	 */
	public static void msg(int cmd, DataInputStream d) {
		try {
			if (cmd == 90) {
				// Command 90: a count byte, then int id and short skin pairs.
				final int n = d.readUnsignedByte();
				for (int i = 0; i < n; i++)
					setNodeSkin(d.readInt(), d.readShort());
				drawOwner = null;
			} else if (cmd == 91) {
				// Command 91: a short count (0 to 4000) of int key and short skin pairs; replaces
				// the whole relic table.
				final int n = d.readShort();
				if (n < 0 || n > 4000)
					return;
				final int[] k = new int[n];
				final short[] s = new short[n];
				for (int i = 0; i < n; i++) {
					k[i] = d.readInt();
					s[i] = d.readShort();
				}
				rKey = k;
				relicSkins = s;
			} else if (cmd == 92) {
				manh(d);
			} else if (cmd == 93) {
				id = d.readShort();
				enabled = d.readByte() != 0;
				// The storage version is optional and read only when 4 more bytes are available.
				if (d.available() >= 4)
					kiemPhienBan(d.readInt());
			} else if (cmd == 94) {
				// Command 94 marks a skin as status 3, and cancels its download if it is the
				// active one.
				final short sk = d.readShort();
				if (slotState != null && sk > 0 && sk < SO_MAX)
					slotState[sk] = 3;
				if (sk == downloadSkin) {
					downloadSkin = -1;
					taiBuf = null;
				}
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * A version different from the stored one deletes every stored pack, empties the cache,
	 * statuses, queue and active download, then saves the new version.
	 */
	static void kiemPhienBan(int v) {
		try {
			if (slotState == null) {
				slotState = new byte[SO_MAX];
				loadIndex();
			}
			if (v == phienBan)
				return;
			for (int i = 0; i < storeSkins.length; i++)
				deleteStore(storeSkins[i]);
			storeSkins = new short[0];
			for (int i = 0; i < NCH; i++) {
				cacheSkin[i] = 0;
				cachePack[i] = null;
				cTab[i] = null;
				cacheLayer[i] = new short[0];
				cacheLayerCount[i] = 0;
				cIcon[i] = null;
				cacheEffect[i] = new Image[1];
				cacheEffectTried[i] = new boolean[1];
				for (int f = 0; f < 4; f++)
					cacheAtlas[i][f] = null;
			}
			for (int i = 0; i < SO_MAX; i++)
				slotState[i] = 0;
			waitCount = 0;
			downloadSkin = -1;
			taiBuf = null;
			phienBan = v;
			saveIndex();
		} catch (Throwable t) {
		}
	}

	/**
	 * Keeps statuses 1 and 4, which describe stored or rejected packs, and clears 2 and 3 so those
	 * skins can be requested again.
	 */
	public static void datLai() {
		enabled = false;
		nodeCount = 0;
		nNext = 0;
		rKey = new int[0];
		relicSkins = new short[0];
		downloadSkin = -1;
		taiBuf = null;
		waitCount = 0;
		drawOwner = null;
		if (slotState != null)
			for (int i = 0; i < SO_MAX; i++)
				if (slotState[i] == 2 || slotState[i] == 3)
					slotState[i] = 0;
	}

	/**
	 * Frame entry at de: source x, y, width, height, then x and y offsets inside a body box of N6
	 * × N7 whose bottom centre is (x, y).
	 */
	static boolean drawFrame(Graphics g, Image atlas, short[] tab, int de, int nvType, int dir, int x, int y) {
		final short fw = tab[de + 2], fh = tab[de + 3];
		if (fw <= 0 || fh <= 0)
			return false;
		final short sx = tab[de], sy = tab[de + 1];
		if (sx < 0 || sy < 0 || sx + fw > atlas.getWidth() || sy + fh > atlas.getHeight())
			return false;
		final int bodyW = NangCapFx.N6[nvType], bodyH = NangCapFx.N7[nvType];
		final short ax = tab[de + 4], ay = tab[de + 5];
		// Drawing transform 2 mirrors the frame, and its left edge is set so the frame mirrors
		// about x. Example: body width 24, offset 3, width 10 spans x-9..x+1 normally and x-1..x+9
		// mirrored.
		if (dir == 2)
			g.drawRegion(atlas, sx, sy, fw, fh, 2, x + bodyW / 2 - ax - fw, y - bodyH + ay, Graphics.LEFT | Graphics.TOP);
		else
			g.drawRegion(atlas, sx, sy, fw, fh, 0, x - bodyW / 2 + ax, y - bodyH + ay, Graphics.LEFT | Graphics.TOP);
		return true;
	}

	/**
	 * Adds is evaluated before &, so the index is (tick/3 + hash&7) & 3. Example: tick 9, hash
	 * bits 2 gives (3+2)&3 = 1. The hash offset keeps different sets out of step.
	 */
	static int pickPhase(ItemSet js) {
		return PHA[UMinhDo.spd() / 3 + (js != null ? (js.hashCode() & 7) : 0) & 3];
	}

	/**
	 * Returns false only when the caller should draw its normal part (unsupported category or
	 * type, skin not ready, atlas missing); otherwise true, even if nothing was drawn.
	 */
	public static boolean part(Item it, Graphics g, int dir, int part, int x, int y) {
		try {
			final int c = it.category;
			final boolean doRong = (c == 12 || c == 13);
			if (it.type < 0 || it.type > 4 || (c > 9 && !doRong))
				return false;
			final int ent = loadSkin(soDangVe());
			if (ent < 0)
				return false;
			final short[] tab = cTab[ent];
			final Image atlas = atlas(ent, doRong ? 1 : 0);
			if (atlas == null)
				return false;
			if (part < 0 || part >= 6 || dir != 0 && dir != 2)
				return true;
			// Lớp 12/13 đang bị ẩn thì bỏ qua, vẫn coi như đã vẽ
			if (doRong && ThienThanFx.an(NvMoiFx.curJe))
				return true;
			// Each category has 7 rows of 6 parts × 6 shorts (252). Example: category 2, type 1,
			// part 3 reads entry 504 + (6 + 3) × 6 = 558.
			final int de = doRong ? NA + (c - 12) * 7 * 36 : c * 7 * 36;
			int type = it.type;
			// Type 4 tries phase row 5 or 6 first and falls back to row 4 when that frame is empty
			// or out of bounds.
			if (type == 4) {
				final int ph = pickPhase(NvMoiFx.curJe);
				if (ph > 0 && drawFrame(g, atlas, tab, de + ((4 + ph) * 6 + part) * 6, c, dir, x, y))
					return true;
			}
			drawFrame(g, atlas, tab, de + (type * 6 + part) * 6, c, dir, x, y);
		} catch (Throwable t) {
		}
		return true;
	}

	/**
	 * Draws categories 10 and 11 from their own atlas and table section; false lets the caller
	 * draw normally.
	 */
	public static boolean veRong(ItemSet js, Item it, Graphics g, int anim, int part, int dir, int x, int y) {
		try {
			final int c = it.category;
			if ((c != 10 && c != 11) || anim < 0 || anim > 4)
				return false;
			final int skin = js == drawOwner ? drawOwnerSkin : skinOf(js);
			final int ent = loadSkin(skin);
			if (ent < 0)
				return false;
			final boolean sau = (c == 10);
			final Image atlas = atlas(ent, sau ? 2 : 3);
			if (atlas == null)
				return false;
			if (part < 0 || part >= 30)
				return true;
			// Example: category 11, animation 2, part 5 reads 3924 + (60 + 5) × 6 = 4314.
			final int base = (sau ? NA + NB : NA + NB + NC) + (anim * 30 + part) * 6;
			drawFrame(g, atlas, cTab[ent], base, c, dir, x, y);
		} catch (Throwable t) {
		}
		return true;
	}

	/**
	 * Looks up the skin by the item's tier through the relic table and draws pack section 5 as its
	 * icon, decoded once per cache fill.
	 */
	public static boolean icon(Item it, Graphics g, int x, int y) {
		try {
			final int skin = skRuong(it.tier);
			if (skin <= 0)
				return false;
			final int ent = loadSkin(skin);
			if (ent < 0)
				return false;
			if (cIcon[ent] == null && !cIconT[ent]) {
				cIconT[ent] = true;
				cIcon[ent] = decodeImage(ent, 5);
			}
			if (cIcon[ent] == null)
				return false;
			g.drawImage(cIcon[ent], x, y, 0);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Body type of the set, or 0 when it falls outside the N6 table.
	 */
	static int skinLevel(ItemSet js) {
		final int nvType = NangCapFx.nvOf(js);
		return nvType >= 0 && nvType < NangCapFx.N6.length ? nvType : 0;
	}

	/**
	 * Resolves and remembers the skin for this set; front and the part hooks called afterwards for
	 * the same set reuse it.
	 */
	public static void back(ItemSet js, Graphics g, int dir, int aci, int x, int y) {
		drawOwner = js;
		drawOwnerSkin = skinOf(js);
		drawSkin(js, g, dir, x, y, false);
	}

	public static void front(ItemSet js, Graphics g, int dir, int aci, int x, int y) {
		drawSkin(js, g, dir, x, y, true);
	}

	static void drawSkin(ItemSet js, Graphics g, int dir, int x, int y, boolean front) {
		try {
			final int skin = js == drawOwner ? drawOwnerSkin : skinOf(js);
			if (skin <= 0)
				return;
			final int ent = loadSkin(skin);
			if (ent < 0 || cacheLayerCount[ent] == 0)
				return;
			final int nvType = skinLevel(js);
			// Nhân vật loại 12/13 đang bị ẩn thì không vẽ lớp nào
			if ((nvType == 12 || nvType == 13) && ThienThanFx.an(js))
				return;
			// Bits 3 to 10 of the set's hash give a 0-255 seed that puts different players'
			// animations out of step.
			drawLayers(g, ent, nvType, x, y, UMinhDo.spd(), dir, front, DeFx.cheDoNho(), (js.hashCode() >> 3) & 255);
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns the frame to show, or -1 during the blank ticks after the frames. Example: 4 frames,
	 * blank 2, speed 3: tick + seed 20 gives 6 % 6 = 0 (frame 0), 14 gives 4 (hidden).
	 */
	static int khung(int tick, int seed, int frames, int speed, int blank) {
		final int period = Math.max(1, frames + Math.max(0, blank));
		final int v = ((tick + seed) / Math.max(1, speed)) % period;
		return v < frames ? v : -1;
	}

	/**
	 * Draws nothing when the source rectangle is empty or outside the image.
	 */
	static void drawSprite(Graphics g, Image img, int sx, int sy, int sw, int sh, int dx, int dy, boolean flip) {
		if (img == null || sw <= 0 || sh <= 0 || sx < 0 || sy < 0 || sx + sw > img.getWidth() || sy + sh > img.getHeight())
			return;
		g.drawRegion(img, sx, sy, sw, sh, flip ? 2 : 0, dx, dy, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Callers treat the result as scaled by 1024 (shifting right by 10) with 256 steps per turn,
	 * adding 64 to the angle for the paired component.
	 */
	static int sinTable(int a) {
		return NangCapFx.sn(a);
	}

	static void drawLayers(Graphics g, int ent, int nvType, int x, int y, int tick, int dir, boolean front, int lowPower, int seed) {
		final short[] layers = cacheLayer[ent];
		final int count = cacheLayerCount[ent];
		final int bodyW = NangCapFx.N6[nvType], bodyH = NangCapFx.N7[nvType];
		// Offsets of the body box from a 24 × 24 base. Example: body 30 × 40 gives bodyLeft 3 and
		// bodyTop 16.
		final int bodyLeft = (bodyW - 24) / 2, bodyTop = bodyH - 24;
		final int side = dir == 2 ? 1 : -1;
		for (int n = 0; n < count; n++) {
			final int de = n * LW;
			final short kind = layers[de], effect = layers[de + 2];
			if (kind < 1 || kind > 6)
				continue;
			// In low-power mode only layers flagged NHO are drawn.
			if (lowPower != 0 && (effect & NHO) == 0)
				continue;
			// TACH layers pass in both passes and split themselves below; other layers draw only
			// in the pass their SAU or TRUOC flag selects.
			final boolean ignorePhase = (effect & TACH) != 0;
			if (!ignorePhase) {
				if (front) {
					if ((effect & TRUOC) == 0)
						continue;
				} else if ((effect & SAU) == 0)
					continue;
			}
			final Image img = effectImage(ent, layers[de + 1]);
			if (img == null)
				continue;
			final int p = de + 3;
			if (kind == 1) {
				short fw = layers[p], fh = layers[p + 1];
				final short frames = layers[p + 2], speed = layers[p + 3];
				short yLower = layers[p + 4];
				final short w2 = layers[p + 5], h2 = layers[p + 6], y2 = layers[p + 7], gap = layers[p + 8];
				short sy = 0;
				// Bodies wider than 30 use a second frame row below the first when the image holds
				// it, with its own size and vertical offset.
				if (bodyW > 30 && w2 > 0 && h2 > 0 && img.getHeight() >= fh + h2) {
					sy = fh;
					fw = w2;
					fh = h2;
					yLower = y2;
				}
				final int f = khung(tick, seed, frames, speed, gap);
				if (f >= 0)
					drawSprite(g, img, f * fw, sy, fw, fh, x - fw / 2, y + yLower - fh, false);
			} else if (kind == 2) {
				short fw = layers[p], fh = layers[p + 1];
				final short frames = layers[p + 2], speed = layers[p + 3], yLower = layers[p + 4];
				final short w2 = layers[p + 5], h2 = layers[p + 6], gap = layers[p + 7];
				short sy = 0;
				if (bodyW > 30 && w2 > 0 && h2 > 0 && img.getHeight() >= fh + h2) {
					sy = fh;
					fw = w2;
					fh = h2;
				}
				final int f = khung(tick, seed, frames, speed, gap);
				if (f >= 0) {
					final int half = fh / 2, dy = y + yLower - half;
					// A TACH layer of kind 2 draws its top half behind the body and its bottom
					// half in front.
					if (ignorePhase) {
						if (!front)
							drawSprite(g, img, f * fw, sy, fw, half, x - fw / 2, dy, false);
						else
							drawSprite(g, img, f * fw, sy + half, fw, fh - half, x - fw / 2, dy + half, false);
					} else
						drawSprite(g, img, f * fw, sy, fw, fh, x - fw / 2, dy, false);
				}
			} else if (kind == 3)
				drawParticles(g, img, layers, p, n, bodyW, bodyH, bodyLeft, bodyTop, x, y, tick, seed, front, ignorePhase);
			else if (kind == 4) {
				short fw = layers[p], fh = layers[p + 1];
				final short frames = layers[p + 2], speed = layers[p + 3];
				int radius = layers[p + 4], lift = layers[p + 5];
				final short wave = layers[p + 6], period = layers[p + 7];
				final short w2 = layers[p + 8], h2 = layers[p + 9], mode = layers[p + 10], arcSpeed = layers[p + 11];
				final int col = ((tick + seed) / Math.max(1, speed)) % Math.max(1, frames);
				// Vertical bob from a sine with the layer's period, scaled by wave.
				final int bob = sinTable(((tick + seed) % Math.max(1, period) * 256) / Math.max(1, period)) * wave >> 10;
				short sy = 0;
				// In low-power mode the smaller second row is used with a tighter radius and lower
				// lift.
				if (lowPower != 0 && w2 > 0 && h2 > 0 && img.getHeight() >= fh + h2) {
					sy = fh;
					fw = w2;
					fh = h2;
					radius = radius / 2 + 2;
					lift = lift * 2 / 3;
				}
				final int dx, dy;
				final boolean flip;
				// Mode 2 orbits the body: the sprite is drawn in front while the sine is positive
				// and behind otherwise, facing its direction of travel.
				if (mode == 2) {
					final int va = (tick * arcSpeed / 16 + seed) & 255, v = sinTable(va);
					if ((v > 0) != front)
						continue;
					dx = x + (sinTable(va + 64) * (radius + bodyLeft) >> 10);
					dy = y - lift - bodyTop + (v * 3 >> 10) + bob;
					flip = v <= 0;
				} else {
					// Other modes hold a fixed side: mode 0 opposite the facing side, others on
					// it; TACH layers put mode 1 in front and the rest behind.
					dx = x + (mode == 0 ? -side : side) * (radius + bodyLeft);
					dy = y - lift - (lowPower != 0 ? 0 : bodyTop) + bob;
					flip = side > 0;
					if (ignorePhase) {
						if ((front) != (mode == 1))
							continue;
					} else if (front ? (effect & TRUOC) == 0 : (effect & SAU) == 0)
						continue;
				}
				drawSprite(g, img, col * fw, sy, fw, fh, dx - fw / 2, dy - fh / 2, flip);
			} else if (kind == 5) {
				final short fw = layers[p], fh = layers[p + 1];
				final short frames = layers[p + 2];
				final int copy = Math.max(1, Math.min(8, layers[p + 3]));
				final short r0 = layers[p + 4], wave = layers[p + 5], top = layers[p + 6];
				final short speed = layers[p + 7], scaleTicks = layers[p + 8], flip = layers[p + 9];
				final int r = r0 + bodyLeft, topY = top + bodyTop;
				// Copies are spread evenly around the ring; e.g. 4 copies start at angles 0, 64,
				// 128 and 192.
				for (int c = 0; c < copy; c++) {
					final int va = (tick * speed / 16 + c * 256 / copy + seed) & 255, v = sinTable(va);
					if ((v > 0) != front)
						continue;
					final int dx = x + (sinTable(va + 64) * r >> 10);
					drawSprite(g, img,
							(tick / Math.max(1, scaleTicks) + c * 3) % Math.max(1, frames) * fw, 0, fw, fh,
							dx - fw / 2, y - topY + (v * wave >> 10) - fh / 2, flip == 1 && v <= 0);
				}
			} else if (kind == 6) {
				final short fw = layers[p], fh = layers[p + 1];
				final short frames = layers[p + 2], speed = layers[p + 3], lower = layers[p + 4], wave = layers[p + 5];
				// Kind 6 floats above the head by lower pixels, bobbing with the layer's period.
				final int period = Math.max(1, layers[p + 6]);
				final short gap = layers[p + 7];
				final int fr = khung(tick, seed, frames, speed, gap);
				if (fr < 0)
					continue;
				final int v = sinTable(((tick + seed) % period * 256) / period) * wave >> 10;
				drawSprite(g, img, fr * fw, 0, fw, fh, x - fw / 2, y - bodyH - lower - fh + v, false);
			}
		}
	}

	/**
	 * Particles come from a fixed formula of index, seed and layer, so each particle follows the
	 * same path every frame without any random state.
	 */
	static void drawParticles(Graphics g, Image img, short[] layers, int p, int layer, int bodyW, int bodyH, int bodyLeft,
			int bodyTop, int x, int y, int tick, int seed, boolean front, boolean ignorePhase) {
		final short fw = layers[p], fh = layers[p + 1];
		final int cols = Math.max(1, layers[p + 2]), count = Math.max(0, Math.min(24, layers[p + 3]));
		final int mode = layers[p + 4];
		final int radiusX = layers[p + 5], radiusY = layers[p + 6], cycle = Math.max(8, layers[p + 7]);
		final int spinSpeed = layers[p + 8], frameSpeed = layers[p + 9];
		final int spreadX = Math.max(1, radiusX + bodyLeft), spreadY = Math.max(1, radiusY + bodyTop);
		for (int n = 0; n < count; n++) {
			final int s0 = n * 7919 + seed * 31 + layer * 1237;
			// Each particle loops over duration ticks with progress t from 0 to 255. Example:
			// cycle 8, seed 1, layer 0, particle 0: s0 31, duration 8 + 8 = 16; tick 10 gives a =
			// 9, t = 144.
			final int duration = cycle + (s0 % 23), a = (tick + s0) % duration, t = a * 256 / duration;
			final int rndX = ((s0 >> 3) % (2 * spreadX + 1)) - spreadX;
			final int baseX = x + rndX;
			boolean flip = (n & 1) == 1;
			final int px, py;
			final boolean animated;
			if (mode == 0) {
				px = baseX + (sinTable(t * 2 + n * 40) * 3 >> 10);
				py = y - spreadY + t * (spreadY + 2) / 256;
				animated = true;
			} else if (mode == 1) {
				px = baseX + (sinTable(t * 2 + n * 40) * 3 >> 10);
				py = y - 2 - t * spreadY / 256;
				animated = true;
			} else if (mode == 2) {
				px = baseX;
				py = y - 2 - ((s0 >> 5) % (spreadY + 1));
				animated = false;
			} else if (mode == 3) {
				final int ang = 16 + (s0 >> 4) % 97;
				final int rr = spreadX * (256 - ((256 - t) * (256 - t) >> 8)) >> 8;
				px = x + (sinTable(ang + 64) * rr >> 10);
				py = y - bodyH / 2 - (sinTable(ang) * rr >> 10) - (t * 6 >> 8);
				animated = false;
			} else if (mode == 4) {
				final int ang = (s0 + t * 2) & 255;
				px = x + (sinTable(ang + 64) * spreadX >> 10);
				py = y - t * spreadY / 256 + (sinTable(ang) * 2 >> 10);
				flip = sinTable(ang) > 0;
				animated = true;
			} else if (mode == 5) {
				final int ang = (tick * Math.max(1, spinSpeed) / 16 + n * 256 / Math.max(1, count) + seed) & 255;
				final int curY = spreadY - ((s0 >> 6) % (spreadY / 3 + 1));
				px = x + (sinTable(ang + 64) * spreadX >> 10);
				py = y - curY + (sinTable(ang) * 3 >> 10);
				flip = sinTable(ang) > 0;
				animated = true;
			} else if (mode == 6) {
				final int side = (n & 2) != 0 ? 1 : -1;
				px = x - side * (spreadX + 8) + side * (t * (spreadX * 2 + 16) / 256);
				py = y - 2 - ((s0 >> 5) % (spreadY + 1)) + (sinTable(t * 4) * 2 >> 10);
				animated = true;
			} else if (mode == 7) {
				final int ang = (s0 >> 4) & 255;
				final int rr = spreadX * (256 - t) / 256 + 2;
				px = x + (sinTable(ang + 64) * rr >> 10);
				py = y - bodyH / 2 + (sinTable(ang) * rr >> 10) * 2 / 3;
				animated = false;
			} else if (mode == 8) {
				px = baseX;
				py = y - (t * 6 >> 8) - ((s0 >> 7) % 3);
				animated = false;
			} else {
				px = x + rndX * t / 256;
				py = y - bodyH / 3 - ((4 * spreadY * t * (256 - t)) >> 16);
				animated = false;
			}
			// For TACH layers each particle draws in one pass only, chosen by flip: odd particles,
			// or for modes 4 and 5 the sine sign, in front.
			if (ignorePhase ? (flip != front) : false)
				continue;
			// Looping modes cycle frames by frameSpeed; the others move once through the columns
			// over each particle's life.
			final int frame = animated ? (((tick + s0) / Math.max(1, frameSpeed)) % cols)
					: (a * cols / duration);
			drawSprite(g, img, frame * fw, 0, fw, fh, px - fw / 2, py - fh / 2, false);
		}
	}

	/**
	 * Overwrites the oldest of the 24 slots once all are used; the start tick is stored for
	 * overlay's age.
	 */
	static void them(int skin, int phase, int x, int y) {
		final int i = mNext;
		mNext = (mNext + 1) % NM;
		fxSkin[i] = skin;
		mLoai[i] = (byte) phase;
		fxX[i] = x;
		fxY[i] = y;
		fxTime[i] = UMinhDo.spd();
	}

	static boolean coLoai(int ent, int type) {
		final short[] layers = cacheLayer[ent];
		for (int i = 0; i < cacheLayerCount[ent]; i++)
			if (layers[i * LW] == type)
				return true;
		return false;
	}

	/**
	 * Clears shotSkin first so a shot from a player with no skin does not reuse the previous
	 * shooter's skin for the next bullet.
	 */
	public static void shot(Fighter nguoi, ItemSet js) {
		shotSkin = 0;
		try {
			final int skin = skinOf(js);
			if (skin <= 0)
				return;
			// Kept even when the pack is not yet cached or has no shot layer, so bullet and impact
			// can still use it.
			shotSkin = skin;
			final int ent = loadSkin(skin);
			if (ent < 0 || nguoi == null || !coLoai(ent, BAN))
				return;
			them(skin, BAN, nguoi.x, nguoi.y);
		} catch (Throwable t) {
			shotSkin = 0;
		}
	}

	public static void bullet(Projectile pj, Graphics g) {
		try {
			final int skin = shotSkin;
			if (skin <= 0 || pj == null)
				return;
			final int ent = loadSkin(skin);
			if (ent < 0)
				return;
			final short[] xs = pj.pathX, ys = pj.pathY;
			if (xs == null || ys == null || xs.length == 0)
				return;
			// The step is clamped to the last path point, and no trail is drawn if the Y path is
			// shorter.
			int h = pj.step;
			if (h >= xs.length)
				h = xs.length - 1;
			if (h < 0 || h >= ys.length)
				return;
			final short[] layers = cacheLayer[ent];
			for (int n = 0; n < cacheLayerCount[ent]; n++) {
				final int de = n * LW;
				if (layers[de] != DAN)
					continue;
				final Image img = effectImage(ent, layers[de + 1]);
				final int p = de + 3;
				final short fw = layers[p], fh = layers[p + 1];
				final int frames = Math.max(1, layers[p + 2]), trail = Math.max(1, Math.min(24, layers[p + 3])),
						gap = Math.max(1, layers[p + 4]);
				if (img == null || fw <= 0)
					continue;
				// Trail copies sit gap steps apart behind the head, oldest first; e.g. 4 frames
				// and trail 3 gives frames 3, 2, 1, then the head uses frame 0.
				for (int k2 = trail; k2 >= 1; k2--) {
					final int hh = h - k2 * gap;
					if (hh < 0)
						continue;
					final int fi = (frames <= 1) ? 0 : (1 + ((k2 - 1) * (frames - 1)) / trail);
					drawSprite(g, img, fi * fw, 0, fw, fh, xs[hh] - fw / 2, ys[hh] - fh / 2, false);
				}
				drawSprite(g, img, 0, 0, fw, fh, xs[h] - fw / 2, ys[h] - fh / 2, false);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Places the impact effect at the projectile's current path point, clamped into the path.
	 */
	public static void impact(Projectile pj) {
		try {
			final int skin = shotSkin;
			if (skin <= 0 || pj == null || pj.pathX == null || pj.pathY == null || pj.pathX.length == 0)
				return;
			final int ent = loadSkin(skin);
			if (ent < 0 || !coLoai(ent, NO))
				return;
			int h = pj.step;
			if (h >= pj.pathX.length)
				h = pj.pathX.length - 1;
			if (h < 0)
				h = 0;
			them(skin, NO, pj.pathX[h], pj.pathY[h]);
		} catch (Throwable t) {
		}
	}

	public static void overlay(Graphics g) {
		try {
			if (!enabled)
				return;
			final int f = UMinhDo.spd();
			// New footprints are added before drawing so they appear on the frame they are made.
			buoc(f);
			for (int i = 0; i < NV_; i++) {
				final int skin = overSkin[i];
				if (skin <= 0)
					continue;
				final int age = f - overTime[i];
				// A negative age or one over 400 ticks frees the footprint slot; a slot also frees
				// once no BUOC layer still draws it.
				if (age < 0 || age > 400) {
					overSkin[i] = 0;
					continue;
				}
				final int ent = loadSkin(skin);
				if (ent < 0)
					continue;
				final short[] layers = cacheLayer[ent];
				boolean any = false;
				for (int n = 0; n < cacheLayerCount[ent]; n++) {
					final int de = n * LW;
					if (layers[de] != BUOC)
						continue;
					final Image img = effectImage(ent, layers[de + 1]);
					final int p = de + 3;
					final short fw = layers[p], fh = layers[p + 1];
					final int frames = Math.max(1, layers[p + 2]), dur = Math.max(1, layers[p + 3]);
					if (img == null || age >= dur)
						continue;
					any = true;
					// Frame grows with age over the layer's duration; e.g. 5 frames, duration 20,
					// age 8 gives frame 2, bottom-aligned at the stored position.
					drawSprite(g, img, (age * frames / dur) * fw, 0, fw, fh, overX[i] - fw / 2, overY[i] - fh + 1, false);
				}
				if (!any)
					overSkin[i] = 0;
			}
			for (int i = 0; i < NM; i++) {
				final int skin = fxSkin[i];
				if (skin <= 0)
					continue;
				final int age = f - fxTime[i];
				// One-shot effects last at most 200 ticks, or until the frame index age / speed
				// passes the layer's frame count.
				if (age < 0 || age > 200) {
					fxSkin[i] = 0;
					continue;
				}
				final int ent = loadSkin(skin);
				if (ent < 0)
					continue;
				final short[] layers = cacheLayer[ent];
				boolean any = false;
				for (int n = 0; n < cacheLayerCount[ent]; n++) {
					final int de = n * LW;
					if (layers[de] != mLoai[i])
						continue;
					final Image img = effectImage(ent, layers[de + 1]);
					final int p = de + 3;
					final short fw = layers[p], fh = layers[p + 1];
					final short frames = layers[p + 2];
					final int speed = Math.max(1, layers[p + 3]);
					// Only shot effects are lifted by their layer's upward offset; impacts are
					// centred on the hit point.
					final short dyUp = mLoai[i] == BAN ? layers[p + 4] : 0;
					final int fr = age / speed;
					if (img == null || fr < 0 || fr >= frames)
						continue;
					any = true;
					drawSprite(g, img, fr * fw, 0, fw, fh, fxX[i] - fw / 2, fxY[i] - dyUp - fh / 2, false);
				}
				if (!any)
					fxSkin[i] = 0;
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Compares each of the first 16 fighters with its last known position and records a footprint
	 * when it has moved far enough sideways.
	 */
	static void buoc(int tick) {
		final Fighter[] ch = Battlefield.fighters;
		if (ch == null)
			return;
		for (int i = 0; i < ch.length && i < lastX.length; i++) {
			final Fighter x = ch[i];
			if (x == null || x.itemSet == null) {
				lastOwner[i] = null;
				continue;
			}
			// A new or changed item set only records its baseline, so a spawn or swap leaves no
			// footprint.
			if (lastOwner[i] != x.itemSet) {
				lastOwner[i] = x.itemSet;
				lastX[i] = x.x;
				lastY[i] = x.y;
				continue;
			}
			final int dx = x.x - lastX[i], dy = x.y - lastY[i];
			if (dx == 0 && dy == 0)
				continue;
			final int skin = skinOf(x.itemSet);
			final int ent = skin > 0 ? loadSkin(skin) : -1;
			if (ent < 0 || cBuoc[ent] == 0) {
				lastX[i] = x.x;
				lastY[i] = x.y;
				continue;
			}
			// The spacing comes from parameter 4 of the first BUOC layer (at least 2), with 8 as
			// the fallback.
			int min = 8;
			final short[] layers = cacheLayer[ent];
			for (int n = 0; n < cacheLayerCount[ent]; n++)
				if (layers[n * LW] == BUOC) {
					min = Math.max(2, layers[n * LW + 3 + 4]);
					break;
				}
			final int adx = dx < 0 ? -dx : dx, ady = dy < 0 ? -dy : dy;
			// A move of more than 4 × spacing sideways or 8 vertically is treated as a jump: the
			// baseline moves and no footprint is left.
			if (adx > min * 4 || ady > 8) {
				lastX[i] = x.x;
				lastY[i] = x.y;
				continue;
			}
			// Smaller moves build up against the unchanged baseline; e.g. spacing 6 and 2 pixels
			// per tick gives one footprint every 3 ticks.
			if (adx >= min) {
				final int v = vNext;
				vNext = (vNext + 1) % NV_;
				overX[v] = x.x;
				overY[v] = x.y;
				overTime[v] = tick;
				overSkin[v] = skin;
				lastX[i] = x.x;
				lastY[i] = x.y;
			}
		}
	}
}
