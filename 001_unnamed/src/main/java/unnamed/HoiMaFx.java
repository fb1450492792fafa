/*
 * Runs the client side of a server-driven image-code check. Packet 0x28 starts a session: it mixes
 * local and server bytes into a random secret, derives a key with MaHoaHM, opens the dialog and
 * replies with its own public value and wanted image size. Packet 0x2A carries an image, decrypted
 * with nonce index 1 and shown, and 0x2B closes with an optional server message. gui sends the
 * filtered answer, encrypted with nonce index 2, as 0x29, and doiAnh asks for a new image. All
 * state is static and shared with HoiMaHop, and phien must be set by 0x28 before 0x2A, gui or
 * doiAnh do anything.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Hỏi mã xác thực bằng ảnh trên mainScreen. */
public final class HoiMaFx {
	private HoiMaFx() {
	}

	/**
	 * The first byte of a 0x28 packet must equal PHIEN_BAN, and MSS is the command byte of every
	 * Message this class sends.
	 */
	static final int PHIEN_BAN = 1, MSS = 113;

	static boolean mo;
	static HmPhien phien;
	/**
	 * cidMoi and tMoi come from the last 0x28 packet, cidNhan from the last image packet, and tick
	 * holds the last time sampled in ngauNhien.
	 */
	static long cidMoi, tMoi, cidNhan, tick;
	/**
	 * kieuNhap 0 means digits only, and dMin and dMax bound the filtered answer length after msg
	 * clamps them.
	 */
	static int kieuNhap, dMin = 1, dMax = 12;
	/**
	 * Absolute deadline in milliseconds, read by dongPhuHien for its countdown.
	 */
	static long han;
	static String tieuDe = "", dongChinh = "", dongPhu = "", nhac = "";
	static Image anh;
	/**
	 * Defaults until kichThuoc runs, and these are the sizes sent to the server in the reply to
	 * 0x28.
	 */
	static int anhW = 300, anhH = 96;
	static HoiMaHop hop;

	/* bể entropy riêng, trộn từ phím bấm và thời gian */
	private static byte[] pool = new byte[32];
	/**
	 * Counts khuay calls, and its low five bits pick the pool slot.
	 */
	private static int dem;

	/**
	 * Each key press XORs two pool bytes, slot i and i+13 mod 32, so with dem=20 it touches slots
	 * 20 and 1.
	 */
	public static void khuay(int thu) {
		long t = System.currentTimeMillis();
		int i = dem++ & 31;
		pool[i] ^= (byte) (t ^ (t >>> 8) ^ thu);
		pool[(i + 13) & 31] ^= (byte) ((t >>> 16) ^ (thu >>> 8) ^ dem);
	}

	/** 32 byte ngẫu nhiên từ nhiễu thời gian và bộ nhớ, rồi cập nhật bể entropy. */
	static byte[] ngauNhien(byte[] taoThem) {
		// Layout is 32 pool bytes, 16 eight-byte timing samples, 32 bytes of memory and hash
		// values, then the caller's bytes, so an 80-byte taoThem gives 272 bytes.
		byte[] data = new byte[32 + 8 * 16 + 32 + taoThem.length];
		System.arraycopy(pool, 0, data, 0, 32);
		int k = 32;
		for (int i = 0; i < 16; i++) {
			long t0 = System.currentTimeMillis();
			tick = t0;
			int loop = 0;
			// Spins until the millisecond changes, capped at 300000 turns, so the loop count
			// carries timing jitter into the sample.
			while (System.currentTimeMillis() == t0 && loop < 300000)
				loop++;
			MaHoaHM.ghiLong(data, k, ((long) loop << 32) ^ System.currentTimeMillis());
			k += 8;
		}
		Runtime rt = Runtime.getRuntime();
		MaHoaHM.ghiLong(data, k, rt.freeMemory());
		MaHoaHM.ghiLong(data, k + 8, rt.totalMemory() ^ ((long) new Object().hashCode() << 32));
		MaHoaHM.ghiLong(data, k + 16, System.currentTimeMillis() ^ ((long) new Object().hashCode() << 32));
		MaHoaHM.ghiLong(data, k + 24, ((long) Thread.activeCount() << 48) ^ ((long) data.hashCode() << 16) ^ dem);
		k += 32;
		System.arraycopy(taoThem, 0, data, k, taoThem.length);
		byte[] ms = MaHoaHM.sha256(data);
		// The pool becomes a hash of the old pool, the output and a 0x5A tag, so the returned
		// bytes are not reused as the next pool.
		byte[] mix = new byte[65];
		System.arraycopy(pool, 0, mix, 0, 32);
		System.arraycopy(ms, 0, mix, 32, 32);
		mix[64] = 0x5A;
		pool = MaHoaHM.sha256(mix);
		return ms;
	}

	/* ===================== nhận gói ===================== */
	static void msg(int code, DataInputStream r) throws IOException {
		if (code == 0x28) {
			// On a version mismatch the rest of the packet is left unread and the dialog closes.
			if (r.readUnsignedByte() != PHIEN_BAN) {
				dong();
				selnoVo.Game.showMessage("Máy chủ dùng kiểu kiểm tra mới, hãy tải bản Army2.5.0 mới nhất.");
				return;
			}
			cidMoi = r.readLong();
			tMoi = r.readLong();
			byte[] serverPub = new byte[32];
			r.readFully(serverPub);
			int sec = r.readShort();
			int kieu = r.readUnsignedByte();
			int dmin = r.readUnsignedByte();
			int dmax = r.readUnsignedByte();
			String title = r.readUTF();
			String head = r.readUTF();
			String sub = r.readUTF();
			String nutTraLoi = r.readUTF();
			String nutDoiAnh = r.readUTF();
			int rl = r.readUnsignedByte();
			byte[] rand = new byte[rl];
			r.readFully(rand);
			int flags = r.readUnsignedByte();
			/* trộn cid/thời gian, khoá công khai của máy chủ và rand vào nguồn ngẫu nhiên */
			byte[] salt = MaHoaHM.cidThoiGian(cidMoi, tMoi);
			// Extra input is the 16-byte salt, the 32-byte server key and the rl rand bytes, in
			// that order.
			byte[] mixFeed = new byte[16 + 32 + rl];
			System.arraycopy(salt, 0, mixFeed, 0, 16);
			System.arraycopy(serverPub, 0, mixFeed, 16, 32);
			System.arraycopy(rand, 0, mixFeed, 48, rl);
			byte[] bi = ngauNhien(mixFeed);
			byte[] clientEph = MaHoaHM.x25519Goc(bi);
			byte[] shared = MaHoaHM.x25519(bi, serverPub);
			byte[] khoa = MaHoaHM.khoa(shared, salt, serverPub, clientEph, rand, flags);
			// Only khoa is kept, and the secret and shared bytes are zeroed once it is derived.
			for (int i = 0; i < 32; i++) {
				bi[i] = 0;
				shared[i] = 0;
			}
			// Replacing phien makes later image packets with an older cid fail the check in the
			// 0x2A branch.
			HmPhien moi = new HmPhien();
			moi.cid = cidMoi;
			moi.khoa = khoa;
			phien = moi;
			kieuNhap = kieu;
			// Clamps the range so dmin 0 becomes 1 and dmax below dMin becomes dMin.
			dMin = dmin < 1 ? 1 : dmin;
			dMax = dmax < dMin ? dMin : dmax;
			tieuDe = title;
			dongChinh = head;
			dongPhu = sub;
			han = System.currentTimeMillis() + sec * 1000L;
			anh = null;
			// choAnh stays true until an image packet arrives, and gui refuses to send meanwhile.
			choAnh = true;
			choKQ = false;
			nhac = "";
			moHop(nutTraLoi, nutDoiAnh);
			// Runs before the reply so the server gets sizes from the current screen width.
			kichThuoc();
			// Send errors are swallowed, so the dialog stays open still waiting for the image.
			try {
				Message m = new Message((byte) MSS);
				DataOutputStream h2 = m.stream();
				h2.writeByte(40);
				h2.writeLong(moi.cid);
				h2.write(clientEph);
				h2.writeShort(anhW);
				h2.writeShort(anhH);
				h2.writeShort(selnoVo.Game.width);
				h2.writeShort(selnoVo.Game.height);
				GameConnection.getInstance().send(m);
				m.close();
			} catch (Throwable ig) {
			}
			return;
		}
		if (code == 0x2A) {
			cidNhan = r.readLong();
			int n = r.readInt();
			// Bodies outside 1..300000 bytes return before the body is read.
			if (n <= 0 || n > 300000)
				return;
			byte[] png = new byte[n];
			r.readFully(png);
			HmPhien own = phien;
			// The body is already consumed, so a packet for another session is dropped without
			// leaving bytes in the stream.
			if (!mo || own == null || cidNhan != own.cid)
				return;
			MaHoaHM.chacha20(own.khoa, MaHoaHM.nonce(own.khoa, 1), 0, png, 0, n);
			try {
				Image im = Image.createImage(png, 0, n);
				// Scaled to fit the screen width minus 14 and half the height.
				anh = vua(im, selnoVo.Game.width - 14, selnoVo.Game.height / 2);
				nhac = "";
			} catch (Throwable t) {
				anh = null;
				nhac = "Không hiện được ảnh, bấm đổi ảnh.";
			}
			for (int i = 0; i < n; i++)
				png[i] = 0;
			// Cleared on success and on decode failure alike, so the user can answer or change the
			// image.
			choAnh = false;
			return;
		}
		if (code == 0x2B) {
			// The first byte is read and ignored.
			r.readUnsignedByte();
			String loi = r.readUTF();
			dong();
			if (loi != null && loi.length() > 0)
				try {
					selnoVo.Game.showMessage(loi);
				} catch (Throwable t) {
				}
		}
	}

	/**
	 * Scales down keeping aspect ratio with nearest-pixel sampling, so 600x200 into 286x240 gives
	 * 286x95 and each target x reads source x*600/286.
	 */
	static Image vua(Image src, int maxW, int maxH) {
		int w = src.getWidth(), h = src.getHeight();
		if (w <= maxW && h <= maxH)
			return src;
		int nw = w, nh = h;
		if (nw > maxW) {
			nh = nh * maxW / nw;
			nw = maxW;
		}
		if (nh > maxH) {
			nw = nw * maxH / nh;
			nh = maxH;
		}
		// A result that would round to zero width or height returns the source unchanged.
		if (nw < 1 || nh < 1)
			return src;
		int[] from = new int[w * h];
		src.getRGB(from, 0, w, 0, 0, w, h);
		int[] to = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			int sy = y * h / nh;
			for (int x = 0; x < nw; x++)
				to[y * nw + x] = from[sy * w + (x * w / nw)];
		}
		return Image.createRGBImage(to, nw, nh, false);
	}

	/* ===================== khung ===================== */
	static void kichThuoc() {
		// Width minus 40 clamped to 160..320, height 32 percent of it, so a 240-pixel screen asks
		// for 200x64.
		int d = selnoVo.Game.width - 40;
		if (d > 320)
			d = 320;
		if (d < 160)
			d = 160;
		anhW = d;
		anhH = d * 32 / 100; /* tỉ lệ ảnh 100:32 */
	}

	static void moHop(String okLabel, String redoLabel) {
		mo = true;
		if (hop == null)
			hop = new HoiMaHop();
		// Digit mode kieuNhap 0 maps to input mode 1, any other kind to mode 0.
		hop.setButtons(okLabel, redoLabel, kieuNhap == 0 ? 1 : 0);
		hop.input.setText("");
		selnoVo.Game.currentDialog = hop;
	}

	/**
	 * Gọi mỗi lượt cập nhật: khi đang hỏi mã mà hộp bị đóng trên mainScreen thì
	 * mở lại hộp.
	 */
	public static void giu() {
		if (!mo || hop == null)
			return;
		if (selnoVo.Game.currentDialog != null)
			return; /* đang có hộp khác */
		if (Fonts.mainScreen == null || selnoVo.Game.currentScreen != Fonts.mainScreen)
			return; /* chỉ giữ hộp trên mainScreen */
		if (!choKQ && !choAnh)
			nhac = ""; /* không còn chờ gì thì xoá lời nhắc */
		selnoVo.Game.currentDialog = hop;
		if (!mo && selnoVo.Game.currentDialog == hop)
			selnoVo.Game.currentDialog = null;
	}

	static boolean choAnh, choKQ;
	static long lucGui, lucDoi;

	/**
	 * Resets all session state but clears currentDialog only when it is this dialog.
	 */
	static void dong() {
		mo = false;
		anh = null;
		phien = null;
		choAnh = false;
		choKQ = false;
		nhac = "";
		if (hop != null && selnoVo.Game.currentDialog == hop)
			selnoVo.Game.currentDialog = null;
	}

	static void gui() {
		HmPhien own = phien;
		if (!mo || own == null)
			return;
		if (choAnh) {
			nhac = "Đang tải ảnh, chờ chút.";
			return;
		}
		// While awaiting a result, presses within 15 seconds of the last send are ignored, and
		// after that a resend is allowed.
		if (choKQ && System.currentTimeMillis() - lucGui < 15000L)
			return; /* tránh bấm OK gửi dồn gói */
		String raw = hop.input.getText();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; raw != null && i < raw.length(); i++) {
			char c = raw.charAt(i);
			// Digit mode keeps 0-9 only, and other modes drop spaces and control characters.
			if (kieuNhap == 0 ? (c >= '0' && c <= '9') : c > ' ')
				sb.append(c);
		}
		if (sb.length() < dMin || sb.length() > dMax) {
			nhac = dMin == dMax
					? "Nhập đủ " + dMin + (kieuNhap == 0 ? " số" : " ký tự") + " trong ảnh rồi bấm OK."
					: "Nhập từ " + dMin + " đến " + dMax + " ký tự rồi bấm OK.";
			return;
		}
		byte[] enc;
		try {
			// Falls back to the platform encoding if UTF-8 is unavailable.
			enc = sb.toString().getBytes("UTF-8");
		} catch (Throwable t) {
			enc = sb.toString().getBytes();
		}
		// Answers over 120 bytes are dropped without a message.
		if (enc.length > 120)
			return;
		MaHoaHM.chacha20(own.khoa, MaHoaHM.nonce(own.khoa, 2), 0, enc, 0, enc.length);
		try {
			Message m = new Message((byte) MSS);
			DataOutputStream h = m.stream();
			h.writeByte(0x29);
			h.writeLong(own.cid);
			h.writeByte(enc.length);
			h.write(enc);
			GameConnection.getInstance().send(m);
			m.close();
		} catch (Throwable ig) {
		}
		// Set even when sending failed, which blocks doiAnh until a result or close.
		choKQ = true;
		lucGui = System.currentTimeMillis();
		nhac = "Đang kiểm tra...";
		hop.input.setText("");
	}

	static void doiAnh() {
		HmPhien own = phien;
		if (!mo || choKQ || own == null)
			return;
		// New-image requests are throttled to one per three seconds.
		if (System.currentTimeMillis() - lucDoi < 3000L) {
			nhac = "Chờ vài giây rồi đổi ảnh.";
			return;
		}
		lucDoi = System.currentTimeMillis();
		try {
			Message m = new Message((byte) MSS);
			DataOutputStream h = m.stream();
			h.writeByte(0x2A);
			h.writeLong(own.cid);
			GameConnection.getInstance().send(m);
			m.close();
		} catch (Throwable ig) {
		}
		nhac = "Đang đổi ảnh...";
	}

	static String dongPhuHien() {
		// Rounds remaining time up, so 4001 ms shows 5, and past the deadline it shows 0.
		int s = (int) ((han - System.currentTimeMillis() + 999L) / 1000L);
		if (s < 0)
			s = 0;
		String tpl = dongPhu == null ? "" : dongPhu;
		// Only the first {s} is replaced, and a template without it is shown as is.
		int at = tpl.indexOf("{s}");
		if (at < 0)
			return tpl;
		return tpl.substring(0, at) + s + tpl.substring(at + 3);
	}

	static String dongChinhHien() {
		// A pending prompt in nhac replaces the main line.
		return (nhac != null && nhac.length() > 0) ? nhac : dongChinh;
	}
}
