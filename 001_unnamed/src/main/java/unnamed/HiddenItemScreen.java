package unnamed;

import java.util.Vector;

import selnoVo.Game;

/** Main menu row 2 in label mode 1, which has no introduction row: the introduction as a list. */
public class HiddenItemScreen extends DetailScreen {

	public static HiddenItemScreen instance = new HiddenItemScreen();

	HiddenItemScreen() {
		title = DateUtil.introMenuText();
		String[] ls = FontDraw.smallFont.wrap(DateUtil.introText(), Game.width - 16);
		Vector v = new Vector();
		for (int i = 0; i < ls.length; i++) v.addElement(ls[i]);
		setData(v);
	}
}
