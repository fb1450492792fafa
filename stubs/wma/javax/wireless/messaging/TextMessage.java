/*
 * Stand-in for a device API that no registry serves: javax.wireless.messaging (JSR-120), a text
 * message, reduced to the members the client calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
