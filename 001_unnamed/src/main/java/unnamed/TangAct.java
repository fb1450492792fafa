/*
 * Stores four fixed values and, when run as a callback, passes itself to TangFx.chay to act on
 * them.
 */
package unnamed;

final class TangAct implements Callback {
    final int loai;
    final int a;
    final int b;
    final String s;

    TangAct(int loai, int a, int b, String s) {
        this.loai = loai;
        this.a = a;
        this.b = b;
        this.s = s;
    }

    public void run() {
        TangFx.chay(this);
    }
}
