/*
 * Stand-in for a device that isn't there: the phone's SMS sender behind "sms://" in MicroEmulator,
 * whose Connector.open looks up org.microemu.cldc.<scheme>.Connection. Sending prints the number
 * and the text and returns: no message leaves the machine and nothing is paid.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) {
        Text t = (Text) message;
        String to = t.address != null ? t.address : address;
        System.out.println("SMS to " + (to.startsWith("sms://") ? to.substring(6) : to) + ": " + t.text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String address, text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
