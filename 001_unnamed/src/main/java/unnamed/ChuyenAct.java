package unnamed;

/**
 * Lựa chọn trong luồng chuyển nhân vật: 1 mở danh sách nhân vật, 2 chọn nhân vật,
 * 3 xác nhận chuyển, 4 huỷ.
 */
final class ChuyenAct implements Callback {
	final int loai;
	final int charId;
	final String label;

	/**
	 * l picks the step in ChuyenFx.chay; id is the target character id and s its list label.
	 */
	ChuyenAct(int l, int id, String s) { loai = l; charId = id; label = s; }

	public void run() { ChuyenFx.chay(this); }
}
