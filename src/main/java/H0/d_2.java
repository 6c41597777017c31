package H0;

import U0.a_2;

/** The callback after a card is gone; kind 1, the preview's, has nothing left to do. */
public final class d_2 implements a_2 {
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void f() {
    }
}
