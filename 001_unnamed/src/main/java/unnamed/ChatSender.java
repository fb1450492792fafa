package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/**
 * A one-line text field drawn in the game canvas. While focusable it takes typed characters
 * (keyPressed) and shows a cursor; on a phone, activate() edits it in a native TextBox.
 * Modes: 0 any text, 1 digits, 2 letters and digits, 3 password (any text, shown as '*').
 */
public final class ChatSender implements CommandListener {
	/** PC typing state: set on a typed character; cleared by tick() after a short pause. */
	public static boolean keyTyped;
	public static int keyTimer;

	public boolean focusable;
	/** The component a dialog focuses. */
	public final ChatSender view = this;
	public int x, y, width, height;
	private final StringBuffer text = new StringBuffer();
	private int mode, blink;
	private TextBox box;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String s) {
		text.setLength(0);
		text.append(s == null ? "" : s);
	}

	/** Backspace (8) or clear (-8) deletes the last character; a printable character the mode allows is added. */
	public void keyPressed(int code) {
		if (!focusable) return;
		if (code == 8 || code == -8) {
			if (text.length() > 0) text.setLength(text.length() - 1);
		} else if (code >= 32 && text.length() < 100 && accepts((char) code)) {
			text.append((char) code);
		}
	}

	private boolean accepts(char c) {
		boolean digit = c >= '0' && c <= '9';
		if (mode == 1) return digit;
		return mode != 2 || digit || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}

	public void tick() {
		blink++;
		if (keyTyped && ++keyTimer > 20) keyTyped = false;
	}

	/** Starts editing: the field takes keys; a phone without a keyboard gets the native editor. */
	public void activate() {
		focusable = true;
		if (!PcNhap.pc) openInput();
	}

	/** Edits the text in a native TextBox; OK keeps the new text, both commands return to the game. */
	public void openInput() {
		box = new TextBox("", getText(), 100, mode == 1 ? TextField.NUMERIC : mode == 3 ? TextField.PASSWORD : TextField.ANY);
		box.addCommand(new Command("OK", Command.OK, 0));
		box.addCommand(new Command("Hủy", Command.CANCEL, 0));
		box.setCommandListener(this);
		Display.getDisplay(TerrainMidlet.instance).setCurrent(box);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) setText(box.getString());
		box = null;
		Display.getDisplay(TerrainMidlet.instance).setCurrent(Game.instance);
	}

	/** A white box; the text is cut on the left when wider than the box, with a blinking cursor while focused. */
	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(focusable ? 0xFFB000 : 0x606060);
		g.drawRect(x, y, width - 1, height - 1);
		String s = getText();
		if (mode == 3) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < s.length(); i++) stars.append('*');
			s = stars.toString();
		}
		FontDraw f = FontDraw.font;
		int w = f.stringWidth(s), tx = x + 3 + Math.min(0, width - 8 - w), ty = y + (height - f.lineHeight()) / 2;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x + 2, y, width - 4, height);
		f.drawString(g, s, tx, ty, 0);
		if (focusable && blink / 5 % 2 == 0) g.fillRect(tx + w + 1, ty, 1, f.lineHeight());
		g.setClip(cx, cy, cw, ch);
	}
}
