/*
 * Opens a chat text entry: through PcNhap when PcNhap.pc is set, otherwise as a 100-character
 * TextBox with OK and Cancel, whose listener is a ChatNhap holding that box. Any command puts the
 * game canvas back in full-screen mode, and only OK text is stored in ChatLog.cho.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Hộp nhập chat; chuỗi nhập được lưu vào ChatLog.cho. */
final class ChatNhap implements CommandListener {
    final TextBox tb;
    ChatNhap(TextBox t) { tb = t; }
    static void mo() {
        if (PcNhap.pc) { PcNhap.openChat(null, true); return; }
        try {
            TextBox t = new TextBox("Chat", "", 100, TextField.ANY);
            t.addCommand(new Command("OK", Command.OK, 0));
            t.addCommand(new Command("Cancel", Command.CANCEL, 0));
            t.setCommandListener(new ChatNhap(t));
            Display.getDisplay(TerrainMidlet.instance).setCurrent(t);
        } catch (Throwable x) {}
    }
    public void commandAction(Command c, Displayable d) {
        String s = null;
        // OK is recognised by command type or by label; Cancel leaves s null, so nothing is
        // stored.
        try { if (c.getCommandType() == Command.OK || "OK".equals(c.getLabel())) s = tb.getString(); } catch (Throwable x) {}
        try {
            Display.getDisplay(TerrainMidlet.instance).setCurrent(Game.instance);
            Game.instance.setFullScreenMode(true);
        } catch (Throwable x) {}
        // Input that is only spaces is dropped, so ChatLog.cho keeps its earlier value.
        if (s != null) { s = s.trim(); if (s.length() > 0) ChatLog.cho = s; }
    }
}
