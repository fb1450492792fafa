/*
 * Draws the code dialog over mainScreen: title, image or placeholder, the two text blocks from
 * HoiMaFx and an input field, with soft buttons built by setButtons. paint recomputes geometry
 * each frame and stores it in fields that update reads for touch hit tests. Key presses stir
 * HoiMaFx's pool before reaching the input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Hộp hỏi mã trên mainScreen, vẽ trực tiếp bằng Graphics. */
final class HoiMaHop extends DialogBase {
	final ChatSender input = new ChatSender();
	/**
	 * Dialog and image bounds written by paint and read by update.
	 */
	int x, y, w, h;
	int imgX, imgY, imgW, imgH;

	HoiMaHop() {
		input.focusable = true;
		focus = input.view;
	}

	void setButtons(String ok, String redo, int mode) {
		// Empty labels fall back to built-in defaults.
		if (redo == null || redo.length() == 0)
			redo = "Đổi ảnh";
		if (ok == null || ok.length() == 0)
			ok = "OK";
		leftButton = new MenuItem(redo, new HmAct(2));
		rightButton = new MenuItem(ok, new HmAct(1));
		input.setMode(mode);
	}

	/**
	 * Wraps to max width, returning one unwrapped line if wrapping throws.
	 */
	private String[] dong(String s, int max) {
		if (s == null || s.length() == 0)
			return new String[0];
		try {
			return FontDraw.font.wrap(s, max);
		} catch (Throwable t) {
			return new String[] { s };
		}
	}

	public final void paint(Graphics g) {
		// Resets translation so all drawing uses absolute screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int sw = selnoVo.Game.width, sh = selnoVo.Game.height;
		g.setClip(0, 0, sw, sh);
		int lh = FontDraw.font.lineHeight();
		// Until the image arrives the placeholder uses the requested anhW and anhH.
		imgW = HoiMaFx.anh != null ? HoiMaFx.anh.getWidth() : HoiMaFx.anhW;
		imgH = HoiMaFx.anh != null ? HoiMaFx.anh.getHeight() : HoiMaFx.anhH;
		// At least 220 or image width plus 28, capped at screen width minus 6, so a 200-wide image
		// on 240 gives 228.
		w = Math.min(sw - 6, Math.max(imgW + 28, 220));
		String[] top = dong(HoiMaFx.dongChinhHien(), w - 24);
		String[] bot = dong(HoiMaFx.dongPhuHien(), w - 24);
		h = 12 + lh + 4 + imgH + 6 + (top.length + bot.length) * lh + 6 + (Overlay.margin + 2) + 14;
		/* chừa vùng chữ/phím dưới để canh giữa phần còn lại */
		int botPad = lh + (selnoVo.Game.touchScreen ? 16 : 8);
		x = (sw - w) / 2;
		// Centered in the space above the bottom pad, never above y=2.
		y = Math.max(2, (sh - botPad - h) / 2);
		Overlay.drawBox(x, y, w, h, g);
		int cx = sw / 2, py = y + 10;
		FontDraw.font.drawString(g, HoiMaFx.tieuDe, cx, py, 2);
		py += lh + 4;
		imgX = cx - imgW / 2;
		imgY = py;
		g.setClip(0, 0, sw, sh);
		if (HoiMaFx.anh != null)
			g.drawImage(HoiMaFx.anh, imgX, imgY, Graphics.TOP | Graphics.LEFT);
		else {
			g.setColor(0xF4F4F4);
			g.fillRect(imgX, imgY, imgW, imgH);
			g.setColor(0x9A9A9A);
			g.drawRect(imgX, imgY, imgW - 1, imgH - 1);
			FontDraw.font.drawString(g, "Đang tải ảnh...", cx, imgY + (imgH - lh) / 2, 2);
		}
		py = imgY + imgH + 6;
		for (int i = 0; i < top.length; i++) {
			FontDraw.font.drawString(g, top[i], cx, py, 2);
			py += lh;
		}
		for (int i = 0; i < bot.length; i++) {
			FontDraw.font.drawString(g, bot[i], cx, py, 2);
			py += lh;
		}
		// Placed below the text each frame, so its rectangle follows the wrapped line count.
		input.x = x + 14;
		input.y = py + 6;
		input.width = w - 28;
		input.height = (Overlay.margin + 2);
		input.paint(g);
		g.setClip(0, 0, sw, sh);
		super.paint(g);
	}

	public final void keyPressed(int code) {
		HoiMaFx.khuay(code);
		input.keyPressed(code);
		super.keyPressed(code);
	}

	public final void update() {
		input.tick();
		// A tap inside the input activates it, and a tap on the image asks for a new one.
		if (selnoVo.Game.touchScreen && selnoVo.Game.pointerReleased) {
			if (selnoVo.Game.pointerIn(input.x, input.y, input.width, input.height))
				input.activate();
			else if (imgW > 0 && selnoVo.Game.pointerIn(imgX, imgY, imgW, imgH))
				HoiMaFx.doiAnh();
		}
		super.update();
	}
}
