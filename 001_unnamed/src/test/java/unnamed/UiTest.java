/*
 * Tests UI pieces on one client started before all tests: the login field's input dialog and the
 * SMS task's callbacks.
 */
package unnamed;

import static org.junit.Assert.*;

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
		// Taps the username field, which opens the shared input dialog.
		Emu.tap(Game.centerX, Game.height / 2 - 70 + 36 + 16);
		assertSame(Game.inputDialog, Game.currentDialog);
		Emu.type("abc");
		// -8 deletes the last character, so "abc" becomes "ab" before "d" is added.
		Emu.key(-8);
		Emu.type("d");
		Emu.key(-5);
		assertNull(Game.currentDialog);
		assertEquals("abd", LoginScreen.instance.usernameField.getText());
	}

	@Test
	public void smsSendRunsSuccessOrFailureCallback() throws Exception {
		final int[] ran = new int[2];
		TerrainMidlet.startTask("MW CODE", "sms://8088", () -> ran[0]++, () -> ran[1]++);
		Emu.waitFor(() -> ran[0] == 1);
		// An unknown scheme runs only the failure callback, so ran[0] stays 1.
		TerrainMidlet.startTask("MW CODE", "nosuch://8088", () -> ran[0]++, () -> ran[1]++);
		Emu.waitFor(() -> ran[1] == 1);
		assertEquals(1, ran[0]);
	}
}
