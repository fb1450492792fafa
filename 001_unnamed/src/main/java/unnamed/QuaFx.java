/*
 * Shows the game's input dialog for a gift code, with QuaAct buttons routing OK and Cancel back to
 * handleGiftInput. On OK it sends the trimmed code through Messenger and shows a waiting message.
 * moLink opens a URL with platformRequest, but only when its host matches web(); any other link is
 * replaced. After these actions the dialog is closed and GameMenu opening is reset, in most paths
 * only when the current screen is busy.
 */
package unnamed;

import selnoVo.TerrainMidlet;

/** PC dialogs for entering a gift code and opening web links. */
public final class QuaFx {
    static final String WEB = "";
    static String web() { return LienKet.g(WEB); }

    private QuaFx() {}

    public static void moMaQua(Messenger ms, byte id, String giftId) {
        try {
            // QuaAct(1) is the OK button and QuaAct(0) the Cancel button; handleGiftInput receives
            // these as its action.
            selnoVo.Game.inputDialog.show("", new QuaAct(1), new QuaAct(0), 0);
            selnoVo.Game.currentDialog = selnoVo.Game.inputDialog;
        } catch (Throwable ignored) {}
    }

    static void handleGiftInput(int action) {
        try {
            if (action == 0) { // Cancel -> close menu
                selnoVo.Game.currentDialog = null;
                if (selnoVo.Game.currentScreen != null && selnoVo.Game.currentScreen.busy && GameMenu.instance != null)
                    GameMenu.instance.resetOpening();
                return;
            }
            // OK: send the entered code; the menu reopens under the reply
            GameMenu.instance.resetOpening();
            String code = selnoVo.Game.inputDialog.textField.getText();
            String name = code == null ? "" : code.trim();
            // A blank code shows a message and sends no request.
            if (name.length() == 0) { selnoVo.Game.showMessage(""); return; }
            Messenger.getInstance().sendRequest("", name, "");
            selnoVo.Game.showWaiting(DateUtil.loadingText());
        } catch (Throwable ignored) {}
    }

    public static void gioiThieu(String msg, Callback after) { // runs the callback, then closes the dialog and resets the menu
        try { if (after != null) after.run(); } catch (Throwable ignored) {}
        try { selnoVo.Game.currentDialog = null; if (GameMenu.instance != null) GameMenu.instance.resetOpening(); } catch (Throwable ignored) {}
    }

    public static void moLink(String url, int kind) { // only the game's own site is opened; other links are replaced by it
        String target = url == null ? "" : url.trim();
        if (!cungWeb(target)) target = kind == 1 ? new StringBuffer().append(web()).append("").toString() : web();
        // c() runs only when platformRequest returns true, which in MIDP signals that the MIDlet
        // must exit before the request is served.
        try { if (TerrainMidlet.instance.platformRequest(target)) TerrainMidlet.c(); } catch (Throwable ignored) {}
        try { selnoVo.Game.currentDialog = null; if (selnoVo.Game.currentScreen != null && selnoVo.Game.currentScreen.busy && GameMenu.instance != null) GameMenu.instance.resetOpening(); } catch (Throwable ignored) {}
    }

    static boolean cungWeb(String url) {
        String host = hostName(url);
        // An empty host never matches, so such a URL is always replaced by the site link.
        return host.length() > 0 && host.equals(hostName(web()));
    }

    /**
     * Removes the scheme prefix, then everything from the first '/' and any ':port', and
     * lowercases the rest so comparisons ignore case.
     */
    static String hostName(String url) {
        String sep = ""; int scheme = url.indexOf(sep); String s = scheme >= 0 ? url.substring(scheme + sep.length()) : url;
        int slash = s.indexOf('/'); if (slash >= 0) s = s.substring(0, slash);
        int colon = s.indexOf(':'); if (colon >= 0) s = s.substring(0, colon);
        return s.trim().toLowerCase();
    }
}
