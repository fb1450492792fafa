package unnamed;

/**
 * Menu action for HoiMaFx: {@code act} 1 sends, 2 requests a new image.
 */
final class HmAct implements Callback {

    final int act;

    HmAct(int act) {
        this.act = act;
    }

    public void run() {
        try {
            if (act == 1) {
                HoiMaFx.gui();
            } else if (act == 2) {
                HoiMaFx.doiAnh();
            }
        } catch (Throwable ignored) {
        }
    }
}
