/*
 * Returns Unit for every kind and does nothing else, so it works as a no-op callback wherever one
 * is required.
 */
package app.floating;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The callback after a card is gone; kind 1, the preview's, has nothing left to do. */
public final class PopupCallback implements Function0 {
    public final int kind;

    public PopupCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
