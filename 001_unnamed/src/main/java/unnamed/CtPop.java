package unnamed;

import selnoVo.Game;

import javax.microedition.lcdui.Graphics;

/**
 * Popup hiển thị nhiều dòng chữ có cuộn; dùng cho chi tiết món và cho khung chat.
 */
final class CtPop extends DialogBase {

	String[] lines;
	int scroll;
	int scroll0;
	int maxScroll;
	boolean drag;
	int boxY, boxH;

	/** Tiêu đề vẽ ở đầu hộp; null = không có tiêu đề. */
	String tieuDe;
	/** Chữ sát lề trái; dòng bắt đầu bằng ký tự 1 được vẽ bằng font tiêu đề. */
	boolean trai;
	/** Cuộn xuống cuối ở lần vẽ kế tiếp. */
	boolean cuoi;
	/** Chiều cao tối thiểu của hộp. */
	int minH;

	/** Luôn vẽ theo vị trí cuộn, kể cả khi nội dung vừa khung. */
	boolean dau;

	/** Chế độ chat: có ô nhập ở đáy, nội dung lấy từ ChatLog. */
	boolean chat;
	int ver;
	int barY;
	int barH;
	static final String GOI_Y = "Chạm vào đây để chat...";

	CtPop(String text) {
		lines = FontDraw.smallFont.wrap(text, Game.width - 50);
		button = new MenuItem("OK", new CtAct(CtAct.CLOSE, null, 0, null));
	}

	CtPop(String[] lines, String tieuDe) {
		this.lines = lines;
		this.tieuDe = tieuDe;
		trai = true;
		cuoi = true;
		// Example: height 320 gives (320-43)*62/100 = 171 px.
		minH = (Game.height - 43) * 62 / 100;
		button = new MenuItem("OK", new CtAct(CtAct.CLOSE, null, 0, null));
	}

	CtPop(String[] lines, String tieuDe, boolean chat) {
		this(lines, tieuDe);
		if (chat) {
			this.chat = true;
			ver = ChatLog.ver;
			chatButton = new MenuItem("Chat", new ChatAct());
		}
	}

	public void paint(Graphics g) {
		try {
			// Reset translation and clip so drawing uses screen coordinates whatever state the
			// caller left.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, Game.width, Game.height);
			final int lh = FontDraw.smallFont.lineHeight();
			// Nạp lại dòng chat khi ChatLog đổi; đang ở gần cuối thì giữ ở cuối
			if (chat && ver != ChatLog.ver) {
				// "Near the end" means within 2 px of maxScroll; a reader who has scrolled further
				// up keeps their place.
				boolean anBc = scroll >= maxScroll - 2;
				ver = ChatLog.ver;
				lines = ChatLog.dong();
				if (anBc)
					cuoi = true;
			}
			int n = lines.length;
			int saoDay = Game.height - 43; // đáy của hộp
			int tieuDaoH = tieuDe != null ? lh + 4 : 0;
			int banDoH = chat ? lh + 14 : 0;
			// 69 px of fixed padding plus title and input bar, plus one line height for each line
			// after the third, then clamped to minH..saoDay-8.
			int saoKho = 24 + 24 + 21 + tieuDaoH + banDoH + (n > 3 ? (n - 3) * lh : 0);
			int daoKho = saoDay - 8;
			if (saoKho < minH)
				saoKho = minH;
			if (saoKho > daoKho)
				saoKho = daoKho;
			boxY = saoDay - saoKho;
			boxH = saoKho;

			Overlay.drawBox(8, boxY, Game.width - 16, saoKho, g);
			if (tieuDe != null)
				FontDraw.nameFont.drawString(g, tieuDe, Game.centerX, boxY + 8, 2);

			final int vungLe = 10;
			int khungY = boxY + 12 + tieuDaoH;
			int khungH = saoKho - 24 - tieuDaoH - banDoH;
			// Example: 10 lines at lh 14 are 140 px; in a 100 px window maxScroll is 40.
			maxScroll = n * lh - khungH;
			if (maxScroll < 0)
				maxScroll = 0;
			if (cuoi) {
				cuoi = false;
				scroll = maxScroll;
			}
			if (scroll > maxScroll)
				scroll = maxScroll;
			// Nội dung vừa khung: chat dồn xuống đáy, còn lại căn giữa theo chiều dọc
			int disY = maxScroll == 0 && !dau
					? (chat ? khungY + khungH - n * lh : khungY + ((khungH - n * lh) >> 1))
					: (khungY - scroll);
			g.setClip(vungLe, khungY - 1, Game.width - vungLe * 2, khungH + 2);
			for (int i = 0; i < n; i++) {
				int y = disY + i * lh;
				// Lines fully outside the window, with 2 px slack, are skipped.
				if (y + lh < khungY - 2 || y > khungY + khungH + 2)
					continue;
				if (trai) {
					String line = lines[i];
					// The '\001' marker is stripped before drawing.
					boolean tab = line != null && line.length() > 0 && line.charAt(0) == '\001';
					if (tab)
						FontDraw.nameFont.drawString(g, line.substring(1), vungLe + 6, y, 0);
					else
						FontDraw.smallFont.drawString(g, line, vungLe + 6, y, 0);
				} else {
					FontDraw.smallFont.drawString(g, lines[i], Game.centerX, y, 2);
				}
			}
			g.setClip(0, 0, Game.width, Game.height);

			// Ô nhập chat ở đáy hộp
			if (chat) {
				barH = lh + 8;
				barY = boxY + saoKho - 12 - barH;
				int barW = Game.width - 32;
				g.setColor(0xFFFFFF);
				g.fillRoundRect(16, barY, barW, barH, 8, 8);
				g.setColor(0x24496D);
				g.drawRoundRect(16, barY, barW - 1, barH - 1, 8, 8);
				FontDraw.smallFont.drawString(g, GOI_Y, 16 + 8, barY + 4, 0);
			}

			// Thanh cuộn
			if (maxScroll > 0) {
				int cy = Game.width - 17;
				g.setColor(0x9FB4D6);
				g.fillRect(cy, khungY, 3, khungH);
				// maxScroll > 0 here, so n*lh > khungH and the divisor is never zero; the thumb is
				// at least 10 px.
				int baR = khungH * khungH / (n * lh);
				if (baR < 10)
					baR = 10;
				g.setColor(0x24496D);
				// Example: khungH 100, thumb 71, scroll 20 of 40 puts the thumb 14 px down.
				g.fillRect(cy, khungY + (khungH - baR) * scroll / maxScroll, 3, baR);
			}
		} catch (Throwable t) {
		}
		super.paint(g);
	}

	public void update() {
		if (chat)
			ChatLog.xuLy();

		// Chạm vào nút "Chat" ở góc dưới bên trái
		if (chatButton != null && chatButton.action != null && Game.pointerReleased) {
			int labelW = 60;
			try {
				labelW = FontDraw.smallFont.stringWidth(chatButton.label) + 16;
			} catch (Throwable t) {
			}
			int bmH = Overlay.barHeight + 10;
			// Hit box is the label width + 16 (60 if measuring fails) wide and bottomMargin + 10
			// tall.
			if (Game.pointerIn(0, Game.height - bmH, labelW, bmH)) {
				Game.pointerReleased = false;
				chatButton.action.run();
				return;
			}
		}
		// Đọc phím đóng trước khi super.update() xử lý phím
		boolean dong = !chat && chatButton == null
				? Game.keys[12] || Game.keys[13]
						|| Overlay.isOpen((byte) 0) || Overlay.isOpen((byte) 1)
				: Game.keys[13] || Overlay.isOpen((byte) 1);
		// Chạm (không kéo) vào ô nhập chat thì mở hộp nhập
		if (chat && Game.pointerReleased && barH > 0) {
			// Movement under 10 px counts as a tap, not a drag.
			int dra = Game.pointerStartY - Game.pointerY;
			if (dra < 0)
				dra = -dra;
			if (dra < 10 && Game.pointerIn(16, barY - 2, Game.width - 32, barH + 4)) {
				Game.pointerReleased = false;
				ChatNhap.mo();
				return;
			}
		}

		super.update();
		// super.update() may have closed or replaced this popup; stop if so.
		if (Game.popup != this)
			return;
		if (dong) {
			Game.keys[12] = Game.keys[13] = false;
			Game.popup = null;
			return;
		}

		if (Game.keys[2]) {
			Game.keys[2] = false;
			// Keys 2 and 8 scroll by 26 px; the result is clamped below.
			scroll -= 26;
		}
		if (Game.keys[8]) {
			Game.keys[8] = false;
			scroll += 26;
		}
		if (Game.dragging) {
			if (!drag) {
				drag = true;
				scroll0 = scroll;
			}
			// The drag offset is measured from the scroll value when the drag started.
			scroll = scroll0 + (Game.pointerStartY - Game.pointerY);
		}
		if (Game.pointerReleased) {
			// Chạm ra ngoài hộp (không kéo) thì đóng popup
			drag = false;
			int dra = Game.pointerStartY - Game.pointerY;
			if (dra < 0)
				dra = -dra;
			int dau = Game.pointerY;
			// Taps in the bottom margin do not close the popup, so the soft-key area stays usable.
			if (dra < 10 && (dau < boxY || dau > boxY + boxH) && dau < Game.height - Overlay.barHeight)
				Game.popup = null;
		}
		if (scroll > maxScroll)
			scroll = maxScroll;
		if (scroll < 0)
			scroll = 0;
	}

}
