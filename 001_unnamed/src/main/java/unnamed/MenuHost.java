package unnamed;

import java.util.Vector;

/** Owner of an in-battle command menu: shows the given MenuItems. */
public interface MenuHost {
	void show(Vector items);
}
