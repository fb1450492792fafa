package unnamed;

import javax.microedition.rms.RecordStore;

/** Record-store records and settings, number formatting, and two pixel/rectangle tests. */
public final class NumberFormat {
	private NumberFormat() {}

	/** Writes data as record 1 of the record store named store. */
	public static void saveRecord(byte[] data, String store) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
			else rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}
		close(rs);
	}

	/** Record 1 of the record store named store, or null if there is none. */
	public static byte[] loadRecord(String store) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			data = rs.getRecord(1);
		} catch (Exception e) {
		}
		close(rs);
		return data;
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** A setting is a string kept as record 1 of the store named by its key. */
	public static void saveSetting(String key, String value) {
		try {
			saveRecord(value.getBytes("UTF-8"), key);
		} catch (Exception e) {
		}
	}

	/** The stored setting, or "" if there is none. */
	public static String loadSetting(String key) {
		try {
			return new String(loadRecord(key), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The stored setting read as a number, or 0. */
	public static int parseInt(String key) {
		try {
			return Integer.parseInt(loadSetting(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 1234567 becomes "1.234.567". */
	public static String format(int n) {
		return n < 0 ? "-" + TienFx.cham(String.valueOf(-(long) n)) : TienFx.cham(String.valueOf(n));
	}

	/** A terrain pixel (ARGB) is solid when it is not fully transparent. */
	public static boolean isSolid(int pixel) {
		return (pixel >>> 24) != 0;
	}

	/** Whether rectangles (x1, y1, w1, h1) and (x2, y2, w2, h2) intersect. */
	public static boolean overlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
