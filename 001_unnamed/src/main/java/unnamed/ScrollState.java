package unnamed;

/** Marquee state of one text line: the current offset and the step added each frame (+1 or -1). */
public final class ScrollState {
	public int offset;
	public int step;

	public ScrollState(int offset, int step) {
		this.offset = offset;
		this.step = step;
	}
}
