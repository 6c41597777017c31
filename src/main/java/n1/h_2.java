package n1;

import android.content.Context;
import android.content.Intent;

/** Context helpers. */
public abstract class h_2 {
    /** Starts a service that must go to the foreground. */
    public static void o(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
