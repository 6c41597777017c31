/*
 * Runs a loop of one check on the main looper. Each check reads the "floating_adhkar" preferences,
 * may show a card and store a new "due", and then posts itself again with a delay that runs until
 * the next due time. The loop pauses while the screen is off and ends when the service stops. The
 * screen receiver is handed the service itself, and handler and delayedCheck are public, so that
 * receiver can reach the same handler and Runnable. onDestroy removes both the receiver and any
 * pending check.
 */
package com.velodaapp.veloda_hisn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import app.compat.ChannelCompat;
import app.floating.FloatingAdhkar;
import app.floating.ScreenReceiver;

import java.util.Calendar;

/**
 * Shows a card whenever "due" has come, then moves "due" on by the chosen minutes. It stops
 * itself once the feature is off or overlays are no longer allowed.
 */
public class FloatingService extends Service {
    static final String CHANNEL_ID = "floating_adhkar";

    /**
     * Every check is posted here, so checks always run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Runnable is kept as one object because removeCallbacks only removes posts of that same
     * instance. A fresh this::check at each post would be a new object that could not be
     * cancelled.
     */
    public final Runnable delayedCheck = this::check;
    private ScreenReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = ChannelCompat.createChannel(CHANNEL_ID, "\u062a\u0637\u0645\u0626\u0646", NotificationManager.IMPORTANCE_LOW);
            ChannelCompat.silenceChannel(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // startForeground is called in onCreate, before the first check runs. On API 26 and up the
        // notification carries the silenced low-importance channel created above.
        startForeground(1, builder
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("\u062a\u0637\u0645\u0626\u0646")
                .setOngoing(true)
                .build());
        screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
        // The first check is posted rather than called, so it runs after onCreate has returned.
        handler.post(delayedCheck);
    }

    private void check() {
        SharedPreferences prefs = getSharedPreferences("floating_adhkar", MODE_PRIVATE);
        if (!prefs.getBoolean("on", false) || !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        // While the screen is off nothing is posted; the screen receiver posts the next check.
        if (!getSystemService(PowerManager.class).isInteractive()) {
            return;
        }
        long now = System.currentTimeMillis();
        long due = prefs.getLong("due", 0);
        if (now >= due && !inNight(prefs)) {
            FloatingAdhkar.showPopup(this);
            // The product is computed as a long. For example, with 30 minutes, due becomes now
            // plus 1,800,000 ms, and the post below waits exactly that long.
            due = now + (long) FloatingAdhkar.getMinutes(this) * 60000;
            prefs.edit().putLong("due", due).apply();
        }
        // A "due" held back by the night window is looked at again a minute later.
        handler.postDelayed(delayedCheck, due > now ? due - now : 60000);
    }

    // nightFrom..nightTo are minutes of the day; a window whose start is later than its end wraps
    // past midnight.
    private static boolean inNight(SharedPreferences prefs) {
        if (!prefs.getBoolean("night", true)) {
            return false;
        }
        int from = prefs.getInt("nightFrom", 1380);
        int to = prefs.getInt("nightTo", 300);
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // With the defaults 1380 and 300 (23:00 to 05:00), from is later than to, so the window
        // wraps: minute 30 is night and minute 720 is not. Equal bounds take the first branch,
        // which never matches, so from == to means no night at all.
        return from <= to ? minute >= from && minute < to : minute >= from || minute < to;
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver and removing the pending check stop both paths that could
        // still run check after the service is destroyed.
        unregisterReceiver(screenReceiver);
        handler.removeCallbacks(delayedCheck);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service runs only when it is started.
        return null;
    }
}
