package unnamed;

import javax.microedition.lcdui.Graphics;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/**
 * The first screen: server choice from ServerTable, user name, password and "remember", with
 * register (left soft key) and log in (right soft key). Up/down move between the rows; left/right
 * or a tap on a side of the server row change the server; fire or a tap on a field edits it, on
 * "remember" toggles it.
 */
public final class LoginScreen extends Overlay {
	public static LoginScreen instance;
	/** 1 when the name and password are to be remembered (the login reply then stores caroun/caropass). */
	public static int saveLogin;

	public final ChatSender usernameField = new ChatSender(), passwordField = new ChatSender();
	/** Focused row: 0 server, 1 user name, 2 password, 3 remember. */
	private int row = 1;
	private int server;
	/** The field the input dialog is editing. */
	private ChatSender editing;

	public LoginScreen() {
		instance = this;
		// The image check comes at log in, so its box is kept on this screen (HoiMaFx.giu).
		Fonts.mainScreen = this;
		passwordField.setMode(3);
		usernameField.setText(NumberFormat.loadSetting("caroun"));
		passwordField.setText(NumberFormat.loadSetting("caropass"));
		saveLogin = usernameField.getText().length() > 0 ? 1 : 0;
		server = NumberFormat.parseInt("mcntn_data");
		leftCommand = new MenuItem("Đăng ký", new LoginAct(this, 2));
		centerCommand = new MenuItem("Chọn", new LoginAct(this, 5));
		rightCommand = new MenuItem("Đăng nhập", new LoginAct(this, 1));
	}

	/** Top y of row r. */
	private static int rowY(int r) {
		return Game.height / 2 - 70 + r * 36;
	}

	private String serverName() {
		int n = ServerTable.names.length;
		if (n == 0) return TerrainMidlet.server;
		server = (server % n + n) % n;
		return ServerTable.names[server];
	}

	public void handleInput() {
		if (Game.keys[2] || Game.keys[8]) {
			row = (row + (Game.keys[2] ? 3 : 1)) % 4;
			Game.keys[2] = Game.keys[8] = false;
		}
		if (row == 0 && (Game.keys[4] || Game.keys[6])) {
			server += Game.keys[4] ? -1 : 1;
			Game.keys[4] = Game.keys[6] = false;
		}
		if (Game.pointerReleased && Game.pointerY < Game.height - barHeight) {
			for (int r = 0; r < 4; r++) {
				if (Game.pointerIn(10, rowY(r), Game.width - 20, 32)) {
					row = r;
					if (r == 0) server += Game.pointerX < Game.centerX ? -1 : 1;
					else choose();
				}
			}
			Game.pointerReleased = false;
		}
		super.handleInput();
	}

	/** Fire on the focused row: next server, edit a field, or toggle "remember". */
	void choose() {
		if (row == 0) server++;
		else if (row == 3) saveLogin = 1 - saveLogin;
		else edit(row == 1 ? usernameField : passwordField);
	}

	/** Edits a field: on the PC through the game's input dialog, on a phone in the native editor. */
	private void edit(ChatSender field) {
		if (!PcNhap.pc) {
			field.openInput();
			return;
		}
		editing = field;
		Game.inputDialog.show(field == usernameField ? "Tên đăng nhập" : "Mật khẩu", new LoginAct(this, 3), new LoginAct(this, 4), 0);
		Game.inputDialog.textField.setMode(field == usernameField ? 0 : 3);
		Game.inputDialog.textField.setText(field.getText());
	}

	/** Closes the input dialog; ok keeps its text in the edited field. */
	void endEdit(boolean ok) {
		if (ok && editing != null) editing.setText(Game.inputDialog.textField.getText().trim());
		editing = null;
		Game.closeDialog();
	}

	/** Log in (register false) or register with the chosen server; an empty name or password sends nothing. */
	void send(boolean register) {
		String user = usernameField.getText().trim(), pass = passwordField.getText();
		if (user.length() == 0 || pass.length() == 0) {
			Game.showMessage("Hãy nhập tên đăng nhập và mật khẩu.");
			return;
		}
		if (ServerTable.names.length > 0) NumberFormat.saveSetting("mcntn_data", String.valueOf(server));
		DangKyFx.chon();
		Game.showWaiting(DateUtil.waitingText());
		GameConnection.getInstance().connect();
		if (register) DangKyFx.gui(user, pass);
		else Messenger.getInstance().login(user, pass);
	}

	public void paint(Graphics g) {
		ScreenBackground.draw(g);
		FontDraw.titleFont.drawString(g, "ĐĂNG NHẬP", Game.centerX, rowY(0) - 40, 2);
		String[] labels = { "Máy chủ", "Tên đăng nhập", "Mật khẩu", "Nhớ mật khẩu" };
		for (int r = 0; r < 4; r++) {
			int y = rowY(r);
			if (r == row) {
				g.setColor(0xFFB000);
				g.drawRect(10, y - 2, Game.width - 21, 33);
			}
			FontDraw.smallFont.drawString(g, labels[r], 16, y, 0);
		}
		FontDraw.mainFont.drawString(g, "< " + serverName() + " >", Game.centerX, rowY(0) + 15, 2);
		ChatSender[] fields = { usernameField, passwordField };
		for (int i = 0; i < 2; i++) {
			fields[i].x = 16;
			fields[i].y = rowY(i + 1) + 14;
			fields[i].width = Game.width - 32;
			fields[i].height = 16;
			fields[i].paint(g);
		}
		int y = rowY(3);
		g.setColor(0xFFFFFF);
		g.drawRect(Game.width - 32, y, 12, 12);
		if (saveLogin == 1) g.fillRect(Game.width - 29, y + 3, 7, 7);
		super.paint(g);
	}
}
