package unnamed;

/** Moves a marquee one step: left until the text has moved maxOffset pixels, then back to a little right of the start. */
public final class Scroller {
	private Scroller() {}

	public static void advance(ScrollState s, int maxOffset) {
		s.offset += s.step;
		if (s.step < 0 && -s.offset > maxOffset || s.step > 0 && s.offset > 5) s.step = -s.step;
	}
}
