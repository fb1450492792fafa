package unnamed;

/** Callback cho menu: bật/tắt auto item. */
final class LtAct implements Callback {
    /**
     * Only sends the request; autoBat changes when the server answers through msgAuto.
     */
    public void run() { LtFx.sendAutoItem(); }
}
