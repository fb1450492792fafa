package unnamed;

import java.util.Vector;

/** The item catalogue of one character class. */
public class ItemGroupList {

	/** ItemGroup. */
	public Vector groups;
}
