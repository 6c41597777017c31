/*
 * Dismisses the popup on a tap by passing its captured state to FloatingAdhkar.dismiss.
 */
package app.floating;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class PopupClickListener implements View.OnClickListener {
    public final LinearLayout layout;
    public final Handler handler;
    /**
     * This is the same flag object the long-press listener and the timer hold, so taps after the
     * first one, and the timer, do nothing.
     */
    public final Ref.BooleanRef popupState;
    public final Function0 onDismiss;
    public final WindowManager windowManager;

    public PopupClickListener(Ref.BooleanRef popupState, LinearLayout linearLayout, Handler handler, WindowManager windowManager, Function0 popupCallback) {
        this.popupState = popupState;
        this.layout = linearLayout;
        this.handler = handler;
        this.windowManager = windowManager;
        this.onDismiss = popupCallback;
    }

    @Override
    public final void onClick(View view) {
        FloatingAdhkar.dismiss(this.popupState, this.layout, this.handler, this.windowManager, this.onDismiss);
    }
}
