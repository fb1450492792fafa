/*
 * Callback whose run call shows chat input through ChatNhap.mo.
 */
package unnamed;

/** Hành động mở ô nhập chat. */
final class ChatAct implements Callback {
    public void run() {
        ChatNhap.mo();
    }
}
