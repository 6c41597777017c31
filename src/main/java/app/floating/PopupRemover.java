package app.floating;

import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;

/**
 * Final step of a dismissal: detaches the card and then always calls onDismiss, even if the view
 * was already gone.
 */
public final class PopupRemover implements Runnable {
    public final LinearLayout layout;
    public final Function0 onDismiss;
    public final WindowManager windowManager;

    public PopupRemover(WindowManager windowManager, LinearLayout linearLayout, Function0 popupCallback) {
        this.windowManager = windowManager;
        this.layout = linearLayout;
        this.onDismiss = popupCallback;
    }

    @Override
    public final void run() {
        try {
            windowManager.removeView(layout);
        } catch (Throwable th) {
        }
        // currentLayout is cleared only if it still points at this card, so a newer card shown in
        // the meantime is not forgotten.
        if (FloatingAdhkar.currentLayout == layout) {
            FloatingAdhkar.currentLayout = null;
        }
        this.onDismiss.invoke();
    }
}
