package unnamed;

/**
 * Giải chuỗi bị xáo trộn bằng xorshift32; chuỗi có tiền tố DAU thì trả về
 * phần sau tiền tố.
 */
public final class LienKet {
	private LienKet() {
	}

	/* "¤MH¤" */
	static final String DAU = new String(new char[] { 164, 77, 72, 164 });

	/** đọc rồi ghi cùng một hàm: xorshift32 seed từ độ dài chuỗi */
	public static String g(String s) {
		if (s == null)
			return "";
		/* có tiền tố DAU: không mã hoá */
		if (s.startsWith(DAU))
			return s.substring(DAU.length());
		int n = s.length();
		char[] out = new char[n];
		int x = 0x6D2B79F5 ^ (n * 0x9E3779B9);
		// A zero xorshift state would stay zero forever.
		if (x == 0)
			x = 0x01234567;
		for (int i = 0; i < n; i++) {
			x ^= x << 13;
			x ^= x >>> 17;
			x ^= x << 5;
			int m = 0x00001000 | (x & 0x00002FFF); /* khoá trong khoảng 0x1000..0x3FFF */
			out[i] = (char) (s.charAt(i) ^ m);
		}
		return new String(out);
	}
}
