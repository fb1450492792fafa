package unnamed;

import java.util.Vector;

/** The catalogue items of one slot type. */
public class ItemGroup {

	/** Slot 0..4. */
	public byte type;

	/** Item. */
	public Vector items;
}
