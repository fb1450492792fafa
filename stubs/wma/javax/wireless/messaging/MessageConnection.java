/*
 * Stand-in for a device API that no registry serves: javax.wireless.messaging (JSR-120), the
 * connection that Connector.open("sms://number") gives, reduced to the members the client calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
