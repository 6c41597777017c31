/*
 * Holds the state shared by the popup classes, together with the entry points that control them.
 * The static phrase list and category map feed AdhkarPopup's rotation. currentLayout tracks the
 * card on screen: AdhkarPopup sets it and PopupRemover clears it. Settings live in the
 * "floating_adhkar" preferences. syncService starts or stops FloatingService from the "on" flag
 * and the overlay permission, and getStatus reports those settings together with platform state.
 * showPopup posts a new AdhkarPopup to the main looper, and dismiss is the shared first step of
 * every way a card goes away.
 */
package app.floating;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velodaapp.veloda_hisn.FloatingService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FloatingAdhkar {


    /**
     * In the shown paths it is read and written inside runnables posted to the main-looper handler
     * from showPopup. PopupRemover clears it only while it still refers to the view being removed,
     * which keeps a newer card's reference intact.
     */
    public static LinearLayout currentLayout;
    /**
     * Fourteen phrases. Categories refer to them by position, so reordering or removing entries
     * changes what each category shows.
     */
    public static final List phrases;
    /**
     * Declared as Object, so readers cast it to a Map from kind name to a List of Integer
     * positions, as AdhkarPopup does.
     */
    public static final Object categories;

    static {
        phrases = ArraysKt.asList(new String[]{"\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u0650",
                "\u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0644\u0650\u0644\u064e\u0651\u0647\u0650",
                "\u0644\u064e\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0627\u0644\u0644\u064e\u0651\u0647\u064f",
                "\u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0623\u064e\u0643\u0652\u0628\u064e\u0631\u064f",
                "\u0623\u064e\u0633\u0652\u062a\u064e\u063a\u0652\u0641\u0650\u0631\u064f \u0627\u0644\u0644\u064e\u0651\u0647\u064e \u0648\u064e\u0623\u064e\u062a\u064f\u0648\u0628\u064f \u0625\u0650\u0644\u064e\u064a\u0652\u0647\u0650",
                "\u0627\u0644\u0644\u064e\u0651\u0647\u064f\u0645\u064e\u0651 \u0635\u064e\u0644\u0650\u0651 \u0648\u064e\u0633\u064e\u0644\u0650\u0651\u0645\u0652 \u0639\u064e\u0644\u064e\u0649 \u0633\u064e\u064a\u0650\u0651\u062f\u0650\u0646\u064e\u0627 \u0645\u064f\u062d\u064e\u0645\u064e\u0651\u062f\u064d",
                "\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0648\u064e\u0628\u0650\u062d\u064e\u0645\u0652\u062f\u0650\u0647\u0650\u060c \u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0627\u0644\u0652\u0639\u064e\u0638\u0650\u064a\u0645\u0650",
                "\u0644\u064e\u0627 \u062d\u064e\u0648\u0652\u0644\u064e \u0648\u064e\u0644\u064e\u0627 \u0642\u064f\u0648\u064e\u0651\u0629\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0628\u0650\u0627\u0644\u0644\u064e\u0651\u0647\u0650",
                "\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u0650\u060c \u0648\u064e\u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0644\u0650\u0644\u064e\u0651\u0647\u0650\u060c \u0648\u064e\u0644\u064e\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0627\u0644\u0644\u064e\u0651\u0647\u064f\u060c \u0648\u064e\u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0623\u064e\u0643\u0652\u0628\u064e\u0631\u064f",
                "\u0644\u064e\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0623\u064e\u0646\u0652\u062a\u064e \u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e\u0643\u064e \u0625\u0650\u0646\u0650\u0651\u064a \u0643\u064f\u0646\u0652\u062a\u064f \u0645\u0650\u0646\u064e \u0627\u0644\u0638\u064e\u0651\u0627\u0644\u0650\u0645\u0650\u064a\u0646\u064e",
                "\u062d\u064e\u0633\u0652\u0628\u0650\u064a\u064e \u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0644\u064e\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0647\u064f\u0648\u064e \u0639\u064e\u0644\u064e\u064a\u0652\u0647\u0650 \u062a\u064e\u0648\u064e\u0643\u064e\u0651\u0644\u0652\u062a\u064f",
                "\u0644\u064e\u0627 \u0625\u0650\u0644\u064e\u0647\u064e \u0625\u0650\u0644\u064e\u0651\u0627 \u0627\u0644\u0644\u064e\u0651\u0647\u064f \u0648\u064e\u062d\u0652\u062f\u064e\u0647\u064f \u0644\u064e\u0627 \u0634\u064e\u0631\u0650\u064a\u0643\u064e \u0644\u064e\u0647\u064f\u060c \u0644\u064e\u0647\u064f \u0627\u0644\u0652\u0645\u064f\u0644\u0652\u0643\u064f \u0648\u064e\u0644\u064e\u0647\u064f \u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0648\u064e\u0647\u064f\u0648\u064e \u0639\u064e\u0644\u064e\u0649 \u0643\u064f\u0644\u0650\u0651 \u0634\u064e\u064a\u0652\u0621\u064d \u0642\u064e\u062f\u0650\u064a\u0631\u064c",
                "\u0631\u064e\u0628\u0650\u0651 \u0627\u063a\u0652\u0641\u0650\u0631\u0652 \u0644\u0650\u064a \u0648\u064e\u062a\u064f\u0628\u0652 \u0639\u064e\u0644\u064e\u064a\u064e\u0651 \u0625\u0650\u0646\u064e\u0651\u0643\u064e \u0623\u064e\u0646\u0652\u062a\u064e \u0627\u0644\u062a\u064e\u0651\u0648\u064e\u0651\u0627\u0628\u064f \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0645\u064f",
                "\u064a\u064e\u0627 \u062d\u064e\u064a\u064f\u0651 \u064a\u064e\u0627 \u0642\u064e\u064a\u064f\u0651\u0648\u0645\u064f \u0628\u0650\u0631\u064e\u062d\u0652\u0645\u064e\u062a\u0650\u0643\u064e \u0623\u064e\u0633\u0652\u062a\u064e\u063a\u0650\u064a\u062b\u064f"});
        // Category name -> indices into phrases.
        Pair[] pairs = new Pair[3];
        // Positions 7, 10 and 13 belong to no category. They come up only when the saved kind is
        // not a key here, such as the default "all".
        List tasbihIndices = ArraysKt.asList(new Integer[]{0, 1, 2, 3, 6, 8, 11});
        pairs[0] = new Pair("tasbih", tasbihIndices);
        List istighfarIndices = ArraysKt.asList(new Integer[]{4, 9, 12});
        pairs[1] = new Pair("istighfar", istighfarIndices);
        List salawatIndices = CollectionsKt.listOf(5);
        pairs[2] = new Pair("salawat", salawatIndices);
        // mapCapacity(3) sizes the map so three entries fit without a resize, and LinkedHashMap
        // keeps insertion order.
        LinkedHashMap linkedHashMap = new LinkedHashMap<>(MapsKt.mapCapacity(3));
        MapsKt.putAll(linkedHashMap, pairs);
        categories = linkedHashMap;
    }

    /**
     * The cast truncates, so 22dp at density 2.625 gives 57.75, which becomes 57.
     */
    public static int dpToPx(Context context, int dp) {
        // Values below one pixel become 0; for example, 1dp at density 0.75 gives 0.75, which
        // truncates to 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getMinutes(Context context) {
        // Returns 30 when the key has never been written.
        return context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("minutes", 30);
    }

    /**
     * The service is stopped when "on" is false or overlay permission is missing, and started
     * otherwise. Starting a service that is already running delivers another start request rather
     * than creating a second instance.
     */
    public static void syncService(Context context) {
        Intent intent = new Intent(context, FloatingService.class);
        if (!context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getBoolean("on", false) || !Settings.canDrawOverlays(context)) {
            context.stopService(intent);
            return;
        }
        try {
            // From API 26, a background start must go through startForegroundService. Any
            // exception from the start call is swallowed, so the caller gets no signal that the
            // service did not start.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
        }
    }

    public static boolean showPopup(Context context) {
        PopupCallback popupCallback = new PopupCallback(1);
        // The application context keeps the overlay and its listeners from holding an activity,
        // and it also supplies the window manager.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNull(applicationContext);
        // Returns false when overlay drawing is not allowed or no window manager is available.
        // True only means the card was queued: addView runs later and reports failure through the
        // callback instead.
        if (!Settings.canDrawOverlays(applicationContext)) {
            return false;
        }
        WindowManager windowManager = applicationContext.getSystemService(WindowManager.class);
        if (windowManager == null) {
            return false;
        }
        // A new main-looper handler is made for each call. It is handed through AdhkarPopup to the
        // listeners and PopupRemover, so the whole card lifecycle runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new AdhkarPopup(applicationContext, windowManager, popupCallback, handler));
        return true;
    }

    // Fades the popup out and removes it; runs at most once per popup.
    public static final void dismiss(Ref.BooleanRef popupState, LinearLayout linearLayout, Handler handler, WindowManager windowManager, Function0 popupCallback) {
        if (popupState.element) {
            return;
        }
        // The flag is set before the animation starts, so a tap during the 200 ms fade, or the
        // later timer, returns at the first check.
        popupState.element = true;
        linearLayout.animate().alpha(0.0f).setDuration(200L).start();
        // Removal is posted 220 ms out, just after the 200 ms fade ends. Until then the view stays
        // attached and still receives touches, which reach this method and return at once.
        handler.postDelayed(new PopupRemover(windowManager, linearLayout, popupCallback), 220L);
    }

    public static Map getStatus(Context context) {
        // Each getSharedPreferences call with the same name returns the same preferences object,
        // so the repeated lookups all read one store.
        Pair onPair = new Pair("on", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getBoolean("on", false));
        Pair minutesPair = new Pair("minutes", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("minutes", 30));
        Pair canDrawPair = new Pair("canDraw", Settings.canDrawOverlays(context));
        Pair secPair = new Pair("sec", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("sec", 10));
        // A stored null kind is reported as "all", the same default AdhkarPopup applies.
        String kind = context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getString("kind", "all");
        Pair kindPair = new Pair("kind", kind != null ? kind : "all");
        Pair nightPair = new Pair("night", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getBoolean("night", true));
        Pair nightFromPair = new Pair("nightFrom", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("nightFrom", 1380));
        Pair nightToPair = new Pair("nightTo", context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("nightTo", 300));
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // battery is false when no PowerManager is available, the same as when the app is not
        // exempt from battery optimizations.
        boolean ignoringBatteryOptimizations = powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        Pair batteryPair = new Pair("battery", ignoringBatteryOptimizations);
        Pair[] pairs = new Pair[]{onPair, minutesPair, canDrawPair, secPair, kindPair, nightPair, nightFromPair, nightToPair, batteryPair};
        // Nine entries go into a LinkedHashMap sized by mapCapacity(9), so keys come out in the
        // order listed above.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(9));
        MapsKt.putAll(map, pairs);
        return map;
    }
}
