package unnamed;

/**
 * Callback that forwards its fixed index k to PcNhap.sendChat.
 */
final class PcAct implements Callback {
    final int k; PcAct(int k) { this.k = k; }
    public void run() { PcNhap.sendChat(k); }
}
