package unnamed;

final class TerrainMidlet0 {
	// Id có phải của nhân vật hiện tại không.
	static boolean laToi(int statusA) {
		try {
			// False when there is no current character or the check throws.
			return selnoVo.TerrainMidlet.network != null && selnoVo.TerrainMidlet.network.index == statusA;
		} catch (Throwable e) {
			return false;
		}
	}
}
