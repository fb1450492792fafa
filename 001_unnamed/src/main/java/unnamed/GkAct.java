package unnamed;

import selnoVo.Game;

// Sends message 113 with sub-command 85, then closes the overlay.
final class GkAct implements Callback {
    public void run() {
        try { Message m = new Message((byte) 113); m.stream().writeByte(85);
              GameConnection.getInstance().send(m); m.close(); } catch (Throwable e) {}
        try { Game.popup = null; } catch (Throwable e) {}
    }
}
