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
		for (int i = 0; i < 400 && !ok.getAsBoolean(); i++)
			Thread.sleep(25);
		if (!ok.getAsBoolean())
			throw new AssertionError("timed out");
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
}
