package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;
import stubserver.GameServer;

/**
 * The log-in jobs as a user does them on LoginScreen (typed fields, soft keys, the image check box)
 * against the stand-in server that Emu starts. Each test starts from the login screen with no
 * connection and uses accounts of its own.
 */
public class LoginFlowTest {
	private static int made;

	/** Also after each test, so that other test classes find the login screen too. */
	@Before
	@After
	public void atLoginScreen() throws Exception {
		Emu.start();
		GameConnection.getInstance().close();
		HoiMaFx.dong();
		Game.closeDialog();
		LoginScreen.instance.onShow();
		Emu.frames(2);
	}

	/** Types the name and password through the screen's input dialog, then runs a soft key: -6 registers, -7 logs in. */
	private static void send(String user, String pass, int softKey) throws Exception {
		LoginScreen s = LoginScreen.instance;
		ChatSender[] field = { s.usernameField, s.passwordField };
		String[] text = { user, pass };
		for (int row = 1; row <= 2; row++) {
			field[row - 1].setText("");
			Emu.tap(Game.centerX, Game.height / 2 - 70 + row * 36 + 10);
			Emu.waitFor(() -> Game.currentDialog == Game.inputDialog);
			Emu.type(text[row - 1]);
			Emu.key(-6);
		}
		Emu.key(softKey);
	}

	/** The text of the message box once it shows (a box with an OK button), which is then closed. */
	private static String message() throws Exception {
		Emu.waitFor(() -> Game.currentDialog == Game.dialog && Game.dialog.button != null);
		String text = String.join(" ", Game.dialog.lines);
		Game.closeDialog();
		return text;
	}

	/** A newly registered account with the password "pw". */
	private static String account() throws Exception {
		String name = "user" + (++made);
		send(name, "pw", -6);
		message();
		return name;
	}

	/** Waits for the image check's picture and types the code drawn on it, or a wrong one. */
	private static void answer(boolean right) throws Exception {
		Emu.waitFor(() -> Game.currentDialog == HoiMaFx.hop && HoiMaFx.anh != null);
		String code = Emu.server.lastCode();
		Emu.type(right ? code : code.replace(code.charAt(0), code.charAt(0) == '1' ? '2' : '1'));
		Emu.key(-7);
	}

	private static void logInToMenu(String name) throws Exception {
		send(name, "pw", -7);
		answer(true);
		Emu.waitFor(() -> GameMenu.instance != null && Game.currentScreen == GameMenu.instance);
	}

	@Test
	public void registerTakesANewNameOnlyOnce() throws Exception {
		String name = "new" + (++made);
		send(name, "pw", -6);
		String done = message();
		send(name, "other", -6);
		assertTrue(done, done.contains("thành công"));
		assertFalse(message().contains("thành công"));
	}

	@Test
	public void logInWithRememberShowsTheServersCharacterAndFillsTheNextStart() throws Exception {
		String name = account();
		LoginScreen.saveLogin = 1;
		logInToMenu(name);
		Character me = TerrainMidlet.network;
		// the stand-in's record: class 0, level 1, 1000 xu, 0 luong
		assertEquals(name, me.name);
		assertEquals(0, me.dir);
		assertEquals(1, me.exp);
		assertEquals(1000, me.posX);
		assertNotNull(GameMenu.labels);
		GameMenu.instance.paint(Image.createImage(Game.width, Game.height).getGraphics());
		LoginScreen shown = LoginScreen.instance;
		LoginScreen next = new LoginScreen();
		LoginScreen.instance = shown;
		Fonts.mainScreen = shown;
		assertEquals(name, next.usernameField.getText());
		assertEquals("pw", next.passwordField.getText());
	}

	@Test
	public void logInRefusesAnEmptyFieldBeforeSendingAndAWrongPassword() throws Exception {
		String name = account();
		ConnectTask last = GameConnection.getInstance().attempt;
		send(name, "", -7);
		String empty = message();
		assertSame(last, GameConnection.getInstance().attempt);
		send(name, "bad", -7);
		String wrong = message();
		assertNotEquals(empty, wrong);
		assertFalse(HoiMaFx.mo);
		assertSame(LoginScreen.instance, Game.currentScreen);
	}

	@Test
	public void imageCheckRefusesAWrongCodeAndPassesWithANewImage() throws Exception {
		String name = account();
		send(name, "pw", -7);
		answer(false);
		assertTrue(message().length() > 0);
		assertFalse(HoiMaFx.mo);
		assertSame(LoginScreen.instance, Game.currentScreen);
		send(name, "pw", -7);
		Emu.waitFor(() -> HoiMaFx.anh != null);
		Image first = HoiMaFx.anh;
		Emu.key(-6);
		Emu.waitFor(() -> HoiMaFx.anh != first);
		answer(true);
		Emu.waitFor(() -> Game.currentScreen == GameMenu.instance);
	}

	@Test
	public void aRefusedConnectionShowsTheErrorOnTheLoginScreen() throws Exception {
		int port = TerrainMidlet.port;
		ServerSocket s = new ServerSocket(0);
		TerrainMidlet.port = s.getLocalPort();
		s.close();
		try {
			send("anyone", "pw", -7);
			message();
			assertSame(LoginScreen.instance, Game.currentScreen);
			assertFalse(GameConnection.getInstance().connected);
		} finally {
			TerrainMidlet.port = port;
		}
	}

	@Test
	public void aLostConnectionGoesBackToTheLoginScreen() throws Exception {
		logInToMenu(account());
		int port = Emu.server.port();
		Emu.server.stop();
		try {
			message();
			assertSame(LoginScreen.instance, Game.currentScreen);
		} finally {
			Emu.server = GameServer.start(port, Emu.ACCOUNTS);
		}
	}
}
