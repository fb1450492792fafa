package selnoVo;

import unnamed.Callback;

/**
 * Sends one SMS through SmsGui (to is "sms://" and the number) on its own thread, then runs ok,
 * or err when the send fails.
 */
final class downloadTask implements Runnable {
    private final String to;
    private final String text;
    private final Callback ok;
    private final Callback err;

    downloadTask(String to, String text, Callback ok, Callback err) {
        this.to = to;
        this.text = text;
        this.ok = ok;
        this.err = err;
    }

    public void run() {
        try {
            SmsGui.gui(to, text);
        } catch (Exception e) {
            err.run();
            return;
        }
        ok.run();
    }
}
