/*
 * On a long press, starts the same dismissal as a tap, then opens MainActivity with a custom
 * action.
 */
package app.floating;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velodaapp.veloda_hisn.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class PopupLongClickListener implements View.OnLongClickListener {
    public final Context ctx;
    public final LinearLayout layout;
    public final Handler handler;
    public final Ref.BooleanRef popupState;
    public final Function0 onDismiss;
    public final WindowManager windowManager;

    public PopupLongClickListener(Context context, Ref.BooleanRef popupState, LinearLayout linearLayout, Handler handler, WindowManager windowManager, Function0 popupCallback) {
        this.ctx = context;
        this.popupState = popupState;
        this.layout = linearLayout;
        this.handler = handler;
        this.windowManager = windowManager;
        this.onDismiss = popupCallback;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Dismissal comes first, so the card fades even if starting the activity fails. A long
        // press during the fade still opens the activity, because the flag guards only the
        // dismissal.
        FloatingAdhkar.dismiss(this.popupState, this.layout, this.handler, this.windowManager, this.onDismiss);
        // SINGLE_TOP lets an instance already at the top of its task receive the intent instead of
        // a new one being created.
        try {
            // NEW_TASK is required because the context here is not an activity.
            this.ctx.startActivity(new Intent(this.ctx, MainActivity.class).setAction("tatmaen.OPEN_TASBEEH").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // Both paths return true, which consumes the long press so no click is delivered after
            // it.
            return true;
        } catch (Throwable th) {
            return true;
        }
    }
}
