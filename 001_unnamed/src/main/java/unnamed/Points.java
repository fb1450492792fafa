package unnamed;

/** Spending the unspent stat points (Character.power) on the five stats. */
public class Points extends Overlay {

	/** Stat row 0..4. */
	public int selected;

	/** Spends one point on the selected stat. */
	public void spend() {
		// TODO(menus)
	}
}
