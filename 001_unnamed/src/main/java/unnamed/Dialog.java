package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;

/**
 * The text-input dialog (Game.inputDialog): a prompt, a text field, OK on the left soft key and
 * Cancel on the right. Mode 0 free text, 1 digits, 2 a 4-12 letter code (ChatSender.setMode).
 */
public class Dialog extends DialogBase {
	public final ChatSender textField = new ChatSender();
	String prompt;

	public Dialog() {
		textField.focusable = true;
		focus = textField;
	}

	/** Opens the dialog with an empty field and makes it the current dialog. */
	public void show(String prompt, Callback ok, Callback cancel, int mode) {
		this.prompt = prompt;
		textField.setText("");
		textField.setMode(mode);
		leftButton = new MenuItem("OK", ok);
		rightButton = new MenuItem(DateUtil.cancelText(), cancel);
		Game.currentDialog = this;
	}

	public void keyPressed(int code) {
		textField.keyPressed(code);
	}

	public void update() {
		textField.tick();
		if (Game.pointerReleased && Game.pointerIn(textField.x, textField.y, textField.width, textField.height))
			textField.activate();
		super.update();
	}

	public void paint(Graphics g) {
		int lh = FontDraw.smallFont.lineHeight();
		String[] p = FontDraw.smallFont.wrap(prompt, Game.width - 32);
		int n = p.length > 1 ? p.length : 1;
		int h = n * lh + Overlay.margin + 26;
		int y = (Game.height - Overlay.barHeight - h) / 2;
		Overlay.drawBox(8, y, Game.width - 16, h, g);
		for (int i = 0; i < p.length; i++)
			FontDraw.smallFont.drawString(g, p[i], Game.centerX, y + 8 + i * lh, 2);
		textField.x = 16;
		textField.y = y + n * lh + 14;
		textField.width = Game.width - 32;
		textField.height = Overlay.margin + 2;
		textField.paint(g);
		super.paint(g);
	}
}
