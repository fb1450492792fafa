package unnamed;

/**
 * Frame tables of the "Linh Miêu Tinh Không" boss sheet (LinhMieuFx): TB/STB 6 shorts a frame
 * (x, y, w, h, offX, offY), the other tables one point a frame (-32768 = none), CRO the start of
 * each frame's points in CRX/CRY.
 */
final class LinhMieuData {
	// TODO(fx)
	static final short[] TB = {}, STB = {};
	static final short[] CHX = {}, CHY = {}, EYX = {}, EYY = {}, CRO = {}, CRX = {}, CRY = {};
	static final short[] WTX = {}, WTY = {}, TTX = {}, TTY = {}, MX = {}, MY = {};
}
