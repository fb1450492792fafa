package unnamed;

import java.util.Vector;

/** The recipe list, opened over the chest or from an item's details. */
public class FormulaTable extends Overlay {

	public static FormulaTable instance;

	/** The screen it was opened from. */
	public Overlay owner;

	/** FormulaEntry. */
	public Vector entries = new Vector();

	public int selected;

	public void addEntry(FormulaEntry entry) {
		// TODO(menus)
	}
}
