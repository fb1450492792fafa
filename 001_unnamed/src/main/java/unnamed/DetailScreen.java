package unnamed;

import java.util.Vector;

/** A list of detail lines sent by the server. */
public class DetailScreen extends Overlay {

	public static DetailScreen instance;

	public void setData(Vector data) {
		// TODO(menus)
	}
}
