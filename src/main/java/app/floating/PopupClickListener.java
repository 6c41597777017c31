package app.floating;

import V0.l_2;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * A tap on the card starts the shared fade-out. The shared state makes it a no-op if the timeout
 * or a long-press got there first.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final LinearLayout $layout;
    public final Handler $handler;
    public final l_2 $s;
    public final U0.a_2 $onDismiss;
    public final WindowManager $wm;

    public PopupClickListener(l_2 popupState, LinearLayout linearLayout, Handler handler, WindowManager windowManager, U0.a_2 popupCallback) {
        this.$s = popupState;
        this.$layout = linearLayout;
        this.$handler = handler;
        this.$wm = windowManager;
        this.$onDismiss = popupCallback;
    }

    @Override
    public final void onClick(View view) {
        FloatingAdhkar.dismiss(this.$s, this.$layout, this.$handler, this.$wm, this.$onDismiss);
    }
}
