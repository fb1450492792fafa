package unnamed;

/** One recipe: wrapped text lines (18 px each) and the required level. */
public class FormulaEntry {

	public String[] texts;

	public int height;

	public String[] extraLines;

	public short value;
}
