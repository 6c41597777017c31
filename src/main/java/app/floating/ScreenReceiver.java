/*
 * Reschedules the service's delayed check around screen events. Every broadcast first cancels a
 * pending delayedCheck. After that, screen-off leaves it cancelled, while any other action,
 * including user-present and a null action, posts it again 2.5 seconds later.
 */
package app.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velodaapp.veloda_hisn.FloatingService;

public final class ScreenReceiver extends BroadcastReceiver {
    public final FloatingService service;

    public ScreenReceiver(FloatingService floatingService) {
        this.service = floatingService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        FloatingService floatingService = this.service;
        // Cancelling first means back-to-back broadcasts restart the 2.5 s wait instead of
        // queueing several checks.
        floatingService.handler.removeCallbacks(floatingService.delayedCheck);
        String action = intent.getAction();
        if (action != null) {
            // The hash only selects a case; equals confirms the action, and a hash match with
            // different text falls through to the post at the end.
            switch (action.hashCode()) {
                case -2128145023:
                    if (!action.equals("android.intent.action.SCREEN_OFF")) {
                        break;
                    } else {
                        return;
                    }
                case 823795052:
                    if (!action.equals("android.intent.action.USER_PRESENT")) {
                        break;
                    } else {
                        this.service.handler.postDelayed(this.service.delayedCheck, 2500L);
                        return;
                    }
            }
        }
        this.service.handler.postDelayed(this.service.delayedCheck, 2500L);
    }
}
