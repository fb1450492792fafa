/*
 * Sends one SMS text message: the `to` string is used both to open the message connection and as
 * the message address. The connection is closed even when sending throws, and any error from
 * closing is ignored.
 */
package selnoVo;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsGui {

    private SmsGui() {
    }

    public static void gui(String to, String text) throws Exception {
        MessageConnection conn = (MessageConnection) javax.microedition.io.Connector.open(to);
        try {
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(to);
            msg.setPayloadText(text);
            conn.send(msg);
        } finally {
            try {
                conn.close();
            } catch (Throwable e) {
            }
        }
    }
}
