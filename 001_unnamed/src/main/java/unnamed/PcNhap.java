package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * PC (MicroEmulator) shims: key mapping, RGB drawing through an image and chat text input
 * through the game's input dialog. On other platforms everything passes through unchanged.
 */
public final class PcNhap {
    public static final boolean pc = detectPc();

    static ChatSender chatSender;
    static boolean history;

    private PcNhap() {}

    static boolean detectPc() {
        try {
            String p = System.getProperty("microedition.platform");
            if (p == null || !p.startsWith("MicroEmulator")) return false;
            Class.forName("java.awt.Frame");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** On PC, maps DEL to backspace and flags printable keys as typed input. */
    public static int phim(int key) {
        if (!pc) return key;
        if (key == 127) return 8; // DEL -> backspace
        if (key >= 32) { ChatSender.keyTyped = true; ChatSender.keyTimer = 0; }
        return key;
    }

    /** On PC, copies the pixels into a contiguous array and draws them as an image; elsewhere uses drawRGB. */
    public static void veRGB(Graphics g, int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
        if (!pc) { g.drawRGB(rgb, off, scan, x, y, w, h, alpha); return; }
        if (w <= 0 || h <= 0) return;
        int[] buf = rgb;
        if (off != 0 || scan != w || rgb.length < w * h) {
            buf = new int[w * h];
            for (int r = 0; r < h; r++) System.arraycopy(rgb, off + r * scan, buf, r * w, w);
        }
        g.drawImage(Image.createRGBImage(buf, w, h, alpha), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Chat input: on PC opens the game's input dialog (Enter sends, Cancel closes); elsewhere the sender's own input. */
    public static void chat(ChatSender sender) {
        if (!pc) { sender.openInput(); return; }
        openChat(sender, false);
    }

    static void openChat(ChatSender sender, boolean history) {
        try {
            chatSender = sender;
            PcNhap.history = history;
            selnoVo.Game.inputDialog.show("Nhập tin chat, Enter để gửi:", new PcAct(1), new PcAct(0), 0);
            if (sender != null) selnoVo.Game.inputDialog.textField.setText(sender.getText());
            selnoVo.Game.currentDialog = selnoVo.Game.inputDialog;
        } catch (Throwable ignored) {}
    }

    static void sendChat(int action) {
        try {
            String text = action == 1 ? selnoVo.Game.inputDialog.textField.getText() : null;
            selnoVo.Game.currentDialog = null;
            if (text != null) {
                String body = text.trim();
                if (chatSender != null) chatSender.setText("");
                if (body.length() > 0) ChatLog.cho = body;
            }
            if (history) ChatLog.mo();
        } catch (Throwable ignored) {}
        chatSender = null;
        history = false;
    }
}
