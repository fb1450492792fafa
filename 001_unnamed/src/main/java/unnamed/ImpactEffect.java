package unnamed;

import javax.microedition.lcdui.Graphics;

/** Explosion sprite at an impact point; registers itself as a live effect. */
public class ImpactEffect extends Effect {
	public int x, y;
	public byte kind;
	int age;

	public ImpactEffect(int x, int y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		start();
	}

	public void tick() {
		if (++age > 12)
			selnoVo.Game.effects.removeElement(this);
	}

	/** A ring that grows and fades, in world coordinates. */
	public void paint(Graphics g) {
		int r = 4 + age * 2;
		g.setColor(age < 6 ? 0xFFE080 : 0xFF8030);
		g.drawArc(x - Screen.cameraX - r, y - Screen.cameraY - r, r * 2, r * 2, 0, 360);
	}
}
