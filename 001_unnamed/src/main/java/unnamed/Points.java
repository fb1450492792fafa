package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import selnoVo.TerrainMidlet;

/** Spending the unspent stat points (Character.power) on the five stats: fire or "+" on a row. */
public class Points extends DetailScreen {

	/** Points spent on each stat so far (from the server). */
	public static short[] spent = new short[5];

	public Points() {
		Vector v = new Vector();
		v.addElement(DateUtil.firstStatName());
		v.addElement(DateUtil.secondStatName());
		v.addElement(DateUtil.thirdStatName());
		v.addElement(DateUtil.fourthStatName());
		v.addElement(DateUtil.fifthStatName());
		setData(v);
		leftCommand = new MenuItem("+", this);
	}

	String row(int i) {
		return super.row(i) + " +" + spent[i];
	}

	/** Spends one point on the selected stat. */
	public void spend() {
		TerrainMidlet.network.power--;
		spent[selected]++;
		Messenger.getInstance().spendPoint((byte) selected);
	}

	public void run() {
		SoLuong.mnPlus(this);
	}

	public void paint(Graphics g) {
		title = DateUtil.profileExtraText() + ": " + TerrainMidlet.network.power;
		super.paint(g);
	}
}
