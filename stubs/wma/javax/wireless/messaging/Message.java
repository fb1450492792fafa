/*
 * Stand-in for a device API that no registry serves: javax.wireless.messaging (JSR-120, the
 * phone's SMS), reduced to the members the client calls. org.microemu.cldc.sms.Connection is the
 * device behind it.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
