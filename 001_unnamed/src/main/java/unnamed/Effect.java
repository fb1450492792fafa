package unnamed;

import javax.microedition.lcdui.Graphics;

/** A transient on-screen effect; while started it sits in Game.effects, which ticks and paints it each frame. */
public class Effect {
	public void start() {
		if (!selnoVo.Game.effects.contains(this)) selnoVo.Game.effects.addElement(this);
	}

	public void tick() {
	}

	public void paint(Graphics g) {
	}
}
