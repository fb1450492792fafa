package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Hiện số xu/lượng thật khi số hiển thị bị kẹt ở 2^31-1.
public final class TienFx {
	/**
	 * Equals Integer.MAX_VALUE, where the displayed int value sticks.
	 */
	static final int MAXI = 0x7fffffff;

	static int id = -1;
	static long xu;
	static long luong;
	static Character ref;
	static Character xemRef;
	static long xemXu;
	static long xemLuong;

	public static void msg(DataInputStream inputStream) throws IOException {
		// 0 carries your own money and anything else the viewed character's. The id is read in
		// both cases but stored only for 0.
		byte loai = inputStream.readByte();
		int currentId = inputStream.readInt();
		if (loai == 0) {
			id = currentId;
			ref = selnoVo.TerrainMidlet.network;
			xu = inputStream.readLong();
			luong = inputStream.readLong();
		} else {
			xemRef = selnoVo.TerrainMidlet.network;
			xemXu = inputStream.readLong();
			xemLuong = inputStream.readLong();
		}
	}

	/**
	 * Stored values count only while the same character object with the same id is current, so
	 * values from a previous character are ignored.
	 */
	static boolean cuaMinh() {
		Character character = selnoVo.TerrainMidlet.network;
		return character != null && character == ref && character.index == id;
	}

	// Số hiển thị bị kẹt ở MAXI trong khi số thật đã đọc lớn hơn MAXI.
	static boolean coXu(int soHienThi) {
		return soHienThi == MAXI && xu > MAXI && cuaMinh();
	}

	static boolean coLuong(int soHienThi) {
		return soHienThi == MAXI && luong > MAXI && cuaMinh();
	}

	static boolean coXemXu(int soHienThi) {
		// The viewed values are matched by object identity alone, with no id check.
		return soHienThi == MAXI && xemXu > MAXI && xemRef != null && xemRef == selnoVo.TerrainMidlet.network;
	}

	static boolean coXemLuong(int soHienThi) {
		return soHienThi == MAXI && xemLuong > MAXI && xemRef != null && xemRef == selnoVo.TerrainMidlet.network;
	}

	// Tiền thật của mình nếu số hiển thị bị kẹt ở MAXI. Các bản *Xem* dùng số của nhân vật đang xem.
	static long xuThat(int soHienThi) {
		return coXu(soHienThi) ? xu : soHienThi;
	}

	static long luongThat(int soHienThi) {
		return coLuong(soHienThi) ? luong : soHienThi;
	}

	// Số lượng tối đa: min(cap, tiền / đơn giá).
	static int chia(int cap, long cung, int day) {
		return (int) Math.min(cap, cung / day);
	}

	// Số lượng tối đa mua được theo tiền thật (xu nếu xu = true, ngược lại lượng).
	public static int muaToiDa(int sl, int cost, boolean xu, int unit) {
		return xu ? chia(sl, xuThat(cost), unit) : chia(sl, luongThat(cost), unit);
	}

	// Tổng tiền = số lượng × đơn giá, có dấu chấm phân cách.
	public static String soTong(int soLuong, int donGia) {
		// Widening before multiplying matters: 100000 × 50000 = 5000000000 would overflow an int.
		return cham(String.valueOf((long) soLuong * donGia));
	}

	public static String sXu(int soHienThi) {
		return coXu(soHienThi) ? String.valueOf(xu) : String.valueOf(soHienThi);
	}

	public static String sLuong(int soHienThi) {
		return coLuong(soHienThi) ? String.valueOf(luong) : String.valueOf(soHienThi);
	}

	public static String sXemXu(int soHienThi) {
		return coXemXu(soHienThi) ? String.valueOf(xemXu) : String.valueOf(soHienThi);
	}

	public static StringBuffer aXu(StringBuffer buffer, int soHienThi) {
		return buffer.append(coXu(soHienThi) ? xu : soHienThi);
	}

	public static StringBuffer aLuong(StringBuffer buffer, int soHienThi) {
		return buffer.append(coLuong(soHienThi) ? luong : soHienThi);
	}

	public static StringBuffer aXemXu(StringBuffer buffer, int soHienThi) {
		return buffer.append(coXemXu(soHienThi) ? xemXu : soHienThi);
	}

	public static StringBuffer aXemLuong(StringBuffer buffer, int soHienThi) {
		return buffer.append(coXemLuong(soHienThi) ? xemLuong : soHienThi);
	}

	// Chuỗi xu để hiển thị, có dấu chấm phân cách.
	public static String gXu(int soHienThi) {
		return coXu(soHienThi) ? cham(String.valueOf(xu)) : NumberFormat.format(soHienThi);
	}

	/**
	 * "1234567" becomes "1.234.567". Up to three characters are returned unchanged.
	 */
	static String cham(String text) {
		int n = text.length();
		if (n <= 3) {
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < n; i++) {
			if (i > 0 && (n - i) % 3 == 0) {
				buffer.append('.');
			}
			buffer.append(text.charAt(i));
		}
		return buffer.toString();
	}
}
