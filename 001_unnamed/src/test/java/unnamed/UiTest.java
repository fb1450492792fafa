package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/** The UI framework as the started client runs it: fields, dialogs, menu, settings, SMS. */
public class UiTest {
	@BeforeClass
	public static void start() throws Exception {
		Emu.start();
	}

	@Test
	public void tapOnFieldOpensInputDialogAndTypedTextLands() throws Exception {
		LoginScreen.instance.usernameField.setText("");
		Emu.tap(Game.centerX, Game.height / 2 - 70 + 36 + 16);
		assertSame(Game.inputDialog, Game.currentDialog);
		Emu.type("abc");
		Emu.key(-8);
		Emu.type("d");
		Emu.key(-5);
		assertNull(Game.currentDialog);
		assertEquals("abd", LoginScreen.instance.usernameField.getText());
	}

	@Test
	public void alertConfirmAndMenuRunTheirCallbacks() throws Exception {
		final int[] ran = new int[4];
		Game.showMessage("alert", () -> ran[0]++);
		Emu.key(-5);
		Game.showConfirm("confirm", () -> ran[1]++, () -> ran[2]++);
		Emu.key(-7);
		assertArrayEquals(new int[] { 1, 0, 1, 0 }, ran);
		assertNull(Game.currentDialog);
		Game.showConfirm("confirm", () -> ran[1]++, () -> ran[2]++);
		Emu.key(-6);
		Vector items = new Vector();
		items.addElement(new MenuItem("a", () -> ran[2]++));
		items.addElement(new MenuItem("b", () -> ran[3]++));
		Game.menu.show(items, 0);
		Emu.key(-2);
		Emu.key(-5);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, ran);
		assertFalse(Game.menu.names);
	}

	@Test
	public void settingAndRecordAreStoredAndReadBack() throws Exception {
		assertEquals("", NumberFormat.loadSetting("uitest"));
		NumberFormat.saveSetting("uitest", "12");
		NumberFormat.saveSetting("uitest", "34");
		assertEquals(34, NumberFormat.parseInt("uitest"));
		NumberFormat.saveRecord(new byte[] { 1, 2, 3 }, "uitestrec");
		assertArrayEquals(new byte[] { 1, 2, 3 }, NumberFormat.loadRecord("uitestrec"));
		assertNull(NumberFormat.loadRecord("uitestnone"));
	}

	@Test
	public void numbersAreGroupedByThousands() {
		assertEquals("999", NumberFormat.format(999));
		assertEquals("1.234.567", NumberFormat.format(1234567));
		assertEquals("-1.000", NumberFormat.format(-1000));
		assertEquals("-2.147.483.648", NumberFormat.format(Integer.MIN_VALUE));
	}

	@Test
	public void smsSendRunsSuccessOrFailureCallback() throws Exception {
		final int[] ran = new int[2];
		TerrainMidlet.startTask("MW CODE", "sms://8088", () -> ran[0]++, () -> ran[1]++);
		Emu.waitFor(() -> ran[0] == 1);
		TerrainMidlet.startTask("MW CODE", "nosuch://8088", () -> ran[0]++, () -> ran[1]++);
		Emu.waitFor(() -> ran[1] == 1);
		assertEquals(1, ran[0]);
	}
}
