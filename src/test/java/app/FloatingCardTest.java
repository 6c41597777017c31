/*
 * Checks the overlay card shown by FloatingAdhkar.showPopup and AdhkarPopup. It tests which phrase
 * appears for the stored kind and next position, that a new card replaces the old one, and that
 * tap, timeout and long press each remove the card with one callback. cards and phraseOf read the
 * card back from Robolectric's window manager by its layout shape.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.floating.AdhkarPopup;
import app.floating.FloatingAdhkar;

import com.velodaapp.veloda_hisn.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating card: its phrase, one on screen at a time, and how it goes. */
@RunWith(RobolectricTestRunner.class)
public class FloatingCardTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Counts calls of the dismissal callback passed to AdhkarPopup.
     */
    private int gone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
        // currentLayout is static, so it is cleared to keep an earlier test's card from counting
        // as the one on screen.
        FloatingAdhkar.currentLayout = null;
    }

    static List<View> cards() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // Only LinearLayout roots count as cards, and other windows are dropped.
        views.removeIf(v -> !(v instanceof LinearLayout));
        return views;
    }

    static String phraseOf(View card) {
        LinearLayout inner = (LinearLayout) ((LinearLayout) card).getChildAt(0);
        // The phrase is the second child of the card's first child, so this lookup depends on that
        // layout.
        return ((TextView) inner.getChildAt(1)).getText().toString();
    }

    private LinearLayout showWithCallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs the popup directly on this thread with a counting callback and returns the layout
        // it stored in currentLayout.
        new AdhkarPopup(app, app.getSystemService(WindowManager.class), () -> gone++, handler).run();
        return FloatingAdhkar.currentLayout;
    }

    @Test
    public void phraseFollowsKindAndNextModuloList() {
        prefs.edit().putString("kind", "istighfar").putInt("next", 5).apply();
        assertTrue(FloatingAdhkar.showPopup(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatingAdhkar.phrases.get(12), phraseOf(cards().get(0)));
        // With kind istighfar and next 5, the shown phrase is phrases.get(12) and next wraps to 0.
        assertEquals(0, prefs.getInt("next", -1));

        // "all" takes every phrase; a second card replaces the first.
        prefs.edit().putString("kind", "all").putInt("next", 20).apply();
        FloatingAdhkar.showPopup(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cards().size());
        assertEquals(FloatingAdhkar.phrases.get(6), phraseOf(cards().get(0)));
        // With kind all and next 20, the shown phrase is phrases.get(6) and next becomes 7, one
        // past the position used.
        assertEquals(7, prefs.getInt("next", -1));
    }

    @Test
    public void tapDismissesOnce() {
        LinearLayout card = showWithCallback();
        card.performClick();
        card.performClick();
        // Idling 30 seconds also passes the timeout, so gone staying at 1 shows that tap and
        // timeout together dismiss only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, gone);
        assertTrue(cards().isEmpty());
        assertEquals(null, FloatingAdhkar.currentLayout);
    }

    @Test
    public void timeoutDismissesAfterSec() {
        prefs.edit().putInt("sec", 3).apply();
        showWithCallback();
        // With sec 3, the card is still up at 2.9 s and gone by 3.9 s, so the timeout is sec ×
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, cards().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, gone);
        assertTrue(cards().isEmpty());
    }

    @Test
    public void longPressDismissesAndOpensTasbeeh() {
        LinearLayout card = showWithCallback();
        // The long press is consumed. Besides dismissing the card, it starts MainActivity with the
        // tasbeeh action that sets openTasbeeh.
        assertTrue(card.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, gone);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("tatmaen.OPEN_TASBEEH", started.getAction());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
