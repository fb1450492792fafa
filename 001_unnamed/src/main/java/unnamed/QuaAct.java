package unnamed;

/** Button callback for the gift-code input dialog; passes its action to QuaFx. */
final class QuaAct implements Callback {
    final int index;
    QuaAct(int index) { this.index = index; }
    public void run() { QuaFx.handleGiftInput(index); }
}
