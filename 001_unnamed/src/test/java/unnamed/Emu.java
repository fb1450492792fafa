package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import selnoVo.Game;
import stubserver.GameServer;

/**
 * Starts the stand-in game server (stubs/server) on a free port and then TerrainMidlet once per
 * test JVM in MicroEmulator without a display (memory record store, the MIDlet on the system class
 * loader so tests see its statics), with the "host:port" setting pointing at that server, and
 * drives the canvas as the device does.
 */
final class Emu {
	/** The stand-in's accounts file: fresh in each test JVM. */
	static final File ACCOUNTS = new File("target/test-accounts.txt");
	static GameServer server;
	private static boolean started;

	static synchronized void start() throws Exception {
		if (started)
			return;
		ACCOUNTS.delete();
		File[] states = new File(ACCOUNTS.getPath() + ".d").listFiles();
		for (int i = 0; states != null && i < states.length; i++)
			states[i].delete();
		server = GameServer.start(0, ACCOUNTS);
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		params.add("--usesystemclassloader");
		params.add("selnoVo.TerrainMidlet");
		Headless headless = new Headless();
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emulator = (Common) f.get(headless);
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		RecordStore rs = RecordStore.openRecordStore("vtAMRY2", true);
		byte[] b = ("127.0.0.1:" + server.port()).getBytes();
		rs.addRecord(b, 0, b.length);
		rs.closeRecordStore();
		emulator.initMIDlet(true);
		started = true;
		waitFor(() -> Game.currentScreen instanceof LoginScreen && Game.currentDialog == null);
	}

	static void waitFor(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 800 && !ok.getAsBoolean(); i++)
			Thread.sleep(25);
		if (!ok.getAsBoolean())
			throw new AssertionError("timed out on " + Game.currentScreen + ", dialog " + Game.currentDialog);
	}

	/** Lets the game loop run n frames. */
	static void frames(int n) throws InterruptedException {
		int end = Game.tick + n;
		waitFor(() -> Game.tick >= end || Game.tick < end - n);
	}

	/** The display of the running MIDlet: events go in as the device sends them. */
	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		frames(2);
	}

	static void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		frames(2);
	}

	static void type(String text) throws InterruptedException {
		for (int i = 0; i < text.length(); i++)
			key(text.charAt(i));
	}

	static int made;

	/** The login screen with no connection, no dialog and no image check open. */
	static void atLoginScreen() throws Exception {
		start();
		GameConnection.getInstance().close();
		HoiMaFx.dong();
		Game.closeDialog();
		LoginScreen.instance.onShow();
		frames(2);
	}

	/** Types the name and password through the screen's input dialog, then runs a soft key: -6 registers, -7 logs in. */
	static void send(String user, String pass, int softKey) throws Exception {
		LoginScreen s = LoginScreen.instance;
		ChatSender[] field = { s.usernameField, s.passwordField };
		String[] text = { user, pass };
		for (int row = 1; row <= 2; row++) {
			field[row - 1].setText("");
			tap(Game.centerX, Game.height / 2 - 70 + row * 36 + 10);
			waitFor(() -> Game.currentDialog == Game.inputDialog);
			type(text[row - 1]);
			key(-6);
		}
		key(softKey);
	}

	/** The text of the message box once it shows (a box with an OK button), which is then closed. */
	static String message() throws Exception {
		waitFor(() -> Game.currentDialog == Game.dialog && Game.dialog.button != null);
		String text = String.join(" ", Game.dialog.lines);
		Game.closeDialog();
		return text;
	}

	/** A newly registered account with the password "pw". */
	static String account() throws Exception {
		String name = "user" + (++made);
		send(name, "pw", -6);
		message();
		return name;
	}

	/** Waits for the image check's picture and types the code drawn on it, or a wrong one. */
	static void answer(boolean right) throws Exception {
		waitFor(() -> Game.currentDialog == HoiMaFx.hop && HoiMaFx.anh != null);
		String code = server.lastCode();
		type(right ? code : code.replace(code.charAt(0), code.charAt(0) == '1' ? '2' : '1'));
		key(-7);
	}

	static void logInToMenu(String name) throws Exception {
		send(name, "pw", -7);
		answer(true);
		menuShown();
	}

	/** The main menu after a log-in; the mail box that new mail opens over it is closed first. */
	static void menuShown() throws Exception {
		waitFor(() -> GameMenu.instance != null && (Game.currentScreen == MailScreen.instance
				|| Game.currentScreen == GameMenu.instance && MailScreen.instance.entries.isEmpty()));
		if (Game.currentScreen == MailScreen.instance)
			key(-7);
		waitFor(() -> Game.currentScreen == GameMenu.instance);
	}

	/** A new account logged in: the main menu shows. Returns the account's name. */
	static String newPlayer() throws Exception {
		atLoginScreen();
		String name = account();
		logInToMenu(name);
		return name;
	}
}
