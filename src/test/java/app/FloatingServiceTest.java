/*
 * Starts FloatingService under Robolectric with the feature on, overlays allowed, due at 0 and the
 * night window off. Under these settings the first check shows a card unless a test changes one of
 * them. Each test then idles the main looper, where the check runs and reposts itself, and
 * inspects the cards and the stored due.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import com.velodaapp.veloda_hisn.FloatingService;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The service's schedule: cards when due, none at night or with the screen off. */
@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("on", true).putLong("due", 0).putBoolean("night", false).apply();
    }

    private FloatingService start() {
        // create() runs onCreate, which only posts the first check, and idling the main looper
        // runs that check.
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void showsCardWhenDueAndMovesDueOn() {
        FloatingService service = start();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, FloatingCardTest.cards().size());
        // The default interval is 30 minutes, so due lands more than 29 minutes past the moment of
        // this assertion.
        assertTrue(prefs.getLong("due", 0) > System.currentTimeMillis() + 29 * 60000L);
    }

    @Test
    public void noCardInNightWindowWrappingPastMidnight() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The window runs from the current minute to the minute before it, for example 600 to 599.
        // It wraps and covers every minute but 599, including now.
        prefs.edit().putBoolean("night", true).putInt("nightFrom", minute).putInt("nightTo", (minute + 1439) % 1440).apply();
        start();
        assertTrue(FloatingCardTest.cards().isEmpty());
        // A due that is held back by night is not moved.
        assertEquals(0, prefs.getLong("due", -1));

        // Outside the window (it starts a minute from now) the card comes.
        prefs.edit().putInt("nightFrom", (minute + 1) % 1440).putInt("nightTo", minute).apply();
        // The held-back check is retried 60000 ms later, so idling one minute reaches it with the
        // new window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, FloatingCardTest.cards().size());
    }

    @Test
    public void noCardWhileScreenOff() {
        // With isInteractive false, the check returns before showing anything.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        start();
        assertTrue(FloatingCardTest.cards().isEmpty());
    }

    @Test
    public void stopsItselfWhenOff() {
        prefs.edit().putBoolean("on", false).apply();
        assertTrue(shadowOf(start()).isStoppedBySelf());
    }

    @Test
    public void screenOffCancelsAndUserPresentReschedules() {
        // A due one hour ahead makes the first check post the next one an hour later.
        prefs.edit().putLong("due", System.currentTimeMillis() + 3600000L).apply();
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        prefs.edit().putLong("due", 0).apply();
        // With due reset to 0, that pending check would show a card within the two hours. None
        // appears, so the screen-off broadcast removed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertTrue(FloatingCardTest.cards().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // After USER_PRESENT, a card appears within 2.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, FloatingCardTest.cards().size());
    }
}
