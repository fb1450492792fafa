package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Arrays;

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
	/** Also after each test, so that other test classes find the login screen too. */
	@Before
	@After
	public void atLoginScreen() throws Exception {
		Emu.atLoginScreen();
	}

	@Test
	public void registerTakesANewNameOnlyOnce() throws Exception {
		String name = "new" + (++Emu.made);
		Emu.send(name, "pw", -6);
		String done = Emu.message();
		Emu.send(name, "other", -6);
		assertTrue(done, done.contains("thành công"));
		assertFalse(Emu.message().contains("thành công"));
	}

	@Test
	public void logInWithRememberShowsTheServersCharacterAndFillsTheNextStart() throws Exception {
		String name = Emu.account();
		LoginScreen.saveLogin = 1;
		Emu.logInToMenu(name);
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
		String name = Emu.account();
		ConnectTask last = GameConnection.getInstance().attempt;
		Emu.send(name, "", -7);
		String empty = Emu.message();
		assertSame(last, GameConnection.getInstance().attempt);
		Emu.send(name, "bad", -7);
		String wrong = Emu.message();
		assertNotEquals(empty, wrong);
		assertFalse(HoiMaFx.mo);
		assertSame(LoginScreen.instance, Game.currentScreen);
	}

	@Test
	public void imageCheckRefusesAWrongCodeAndPassesWithANewImage() throws Exception {
		String name = Emu.account();
		Emu.send(name, "pw", -7);
		Emu.answer(false);
		assertTrue(Emu.message().length() > 0);
		assertFalse(HoiMaFx.mo);
		assertSame(LoginScreen.instance, Game.currentScreen);
		Emu.send(name, "pw", -7);
		Emu.waitFor(() -> HoiMaFx.anh != null);
		Image first = HoiMaFx.anh;
		byte[] key = HoiMaFx.phien.khoa;
		Emu.key(-6);
		Emu.waitFor(() -> HoiMaFx.anh != first);
		// each image comes under a key of its own, so no two share a key stream
		assertFalse(Arrays.equals(key, HoiMaFx.phien.khoa));
		Emu.answer(true);
		Emu.menuShown();
	}

	@Test
	public void aRefusedConnectionShowsTheErrorOnTheLoginScreen() throws Exception {
		int port = TerrainMidlet.port;
		ServerSocket s = new ServerSocket(0);
		TerrainMidlet.port = s.getLocalPort();
		s.close();
		try {
			Emu.send("anyone", "pw", -7);
			Emu.message();
			assertSame(LoginScreen.instance, Game.currentScreen);
			assertFalse(GameConnection.getInstance().connected);
		} finally {
			TerrainMidlet.port = port;
		}
	}

	@Test
	public void aLostConnectionGoesBackToTheLoginScreen() throws Exception {
		Emu.logInToMenu(Emu.account());
		int port = Emu.server.port();
		Emu.server.stop();
		try {
			Emu.message();
			assertSame(LoginScreen.instance, Game.currentScreen);
		} finally {
			Emu.server = GameServer.start(port, Emu.ACCOUNTS);
		}
	}
}
