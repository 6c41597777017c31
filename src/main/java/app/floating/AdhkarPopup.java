/*
 * Picks the next phrase from a rotation kept in the "floating_adhkar" preferences, builds a titled
 * card around it and adds it to the screen as an overlay window. The phrase list, the category map
 * and currentLayout are static state in FloatingAdhkar. A tap, a long press and a timer set by
 * "sec" all lead to FloatingAdhkar.dismiss. They share one flag, so only the first of them starts
 * the fade and removal. FloatingAdhkar.showPopup creates this runnable and posts it to the main
 * looper.
 */
package app.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;

/**
 * Builds and shows one floating card on the main thread, replacing any card already on screen. A
 * failed add is reported through onDismiss right away.
 */
public final class AdhkarPopup implements Runnable {
    public final Context ctx;
    /**
     * Used for the dismiss timer and passed to both listeners, so the fade and PopupRemover are
     * posted to the same looper that runs this card.
     */
    public final Handler handler;
    /**
     * Passed to every dismissal path, which ends with PopupRemover calling it after removal.
     */
    public final Function0 onDismiss;
    public final WindowManager windowManager;

    public AdhkarPopup(Context context, WindowManager windowManager, Function0 popupCallback, Handler handler) {
        this.ctx = context;
        this.windowManager = windowManager;
        this.onDismiss = popupCallback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The old view is removed at once, without a fade. Its own pending timer still fires
        // later: removeView then fails quietly, currentLayout is left alone because it already
        // points at the new card, and its onDismiss is still called.
        LinearLayout current = FloatingAdhkar.currentLayout;
        if (current != null) {
            try {
                windowManager.removeView(current);
            } catch (Throwable th) {
            }
        }
        final List phrases = FloatingAdhkar.phrases;
        SharedPreferences prefs = ctx.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE);
        Object categories = FloatingAdhkar.categories;
        String kind = ctx.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getString("kind", "all");
        if (kind == null) {
            kind = "all";
        }
        // The default "all" is not a key in the category map, so it takes the fallback below.
        List indices = (List) ((Map) categories).get(kind);
        if (indices == null) {
            // Unknown category: rotate through every phrase.
            indices = CollectionsKt.toList(new IntRange(0, phrases.size() - 1));
        }
        // The saved counter is shared by all kinds, so it is reduced modulo the current list size
        // when read. With kind "istighfar" (3 entries) and a stored next of 5, 5 % 3 = 2 picks
        // phrase 12, and 6 % 3 = 0 is saved.
        int nextIndex = prefs.getInt("next", 0);
        // The counter advances before the card is built, so a failed addView still moves the
        // rotation on. Every list here has at least one entry, so the modulo never divides by
        // zero.
        prefs.edit().putInt("next", (nextIndex + 1) % indices.size()).apply();
        String phrase = (String) phrases.get(((Number) indices.get(nextIndex % indices.size())).intValue());
        // Outer full-width container. Its side padding is the margin around the card, and it is
        // replaced below on wide screens.
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(FloatingAdhkar.dpToPx(ctx, 16), 0, FloatingAdhkar.dpToPx(ctx, 16), 0);
        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(FloatingAdhkar.dpToPx(ctx, 20), FloatingAdhkar.dpToPx(ctx, 12), FloatingAdhkar.dpToPx(ctx, 20), FloatingAdhkar.dpToPx(ctx, 14));
        // The rounded shape, the gradient and the 1dp border all come from this drawable rather
        // than from the view.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#F0163A31"), Color.parseColor("#F00E1513")});
        gradientDrawable.setCornerRadius(FloatingAdhkar.dpToPx(ctx, 22));
        gradientDrawable.setStroke(FloatingAdhkar.dpToPx(ctx, 1), Color.parseColor("#B3D9B26A"));
        card.setBackground(gradientDrawable);
        card.setElevation(FloatingAdhkar.dpToPx(ctx, 10));
        TextView titleView = new TextView(ctx);
        titleView.setText("\u062a\u0637\u0645\u0626\u0646");
        titleView.setTextColor(Color.parseColor("#D9B26A"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        // A missing or unreadable font asset leaves the title in the default typeface.
        Typeface semiBoldTypeface = null;
        try {
            semiBoldTypeface = Typeface.createFromAsset(ctx.getAssets(), "flutter_assets/assets/fonts/".concat("IBMPlexSansArabic-SemiBold.ttf"));
        } catch (Throwable th) {
        }
        if (semiBoldTypeface != null) {
            titleView.setTypeface(semiBoldTypeface);
        }
        titleView.setGravity(Gravity.CENTER);
        TextView phraseView = new TextView(ctx);
        phraseView.setText(phrase);
        phraseView.setTextColor(Color.parseColor("#F6E7C1"));
        phraseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        // Unlike the title, the phrase falls back to the platform bold face.
        Typeface boldTypeface = null;
        try {
            boldTypeface = Typeface.createFromAsset(ctx.getAssets(), "flutter_assets/assets/fonts/".concat("Amiri-Bold.ttf"));
        } catch (Throwable th) {
        }
        if (boldTypeface == null) {
            boldTypeface = Typeface.DEFAULT_BOLD;
        }
        phraseView.setTypeface(boldTypeface);
        phraseView.setGravity(Gravity.CENTER);
        // Up to 4 lines are shown, and longer text ends in an ellipsis.
        phraseView.setTextDirection(View.TEXT_DIRECTION_RTL);
        // Line height is 1.25 times normal with no fixed extra spacing, which together with the
        // 4-line cap bounds the card height.
        phraseView.setLineSpacing(0.0f, 1.25f);
        phraseView.setMaxLines(4);
        phraseView.setEllipsize(TextUtils.TruncateAt.END);
        phraseView.setPadding(0, FloatingAdhkar.dpToPx(ctx, 2), 0, 0);
        card.addView(titleView);
        card.addView(phraseView);
        linearLayout.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Example at density 2: maxWidth is 920px and the threshold is 984px. A 1440px screen gets
        // (1440 - 920) / 2 = 260px on each side, so the card is exactly 920px wide, while a 900px
        // screen keeps the 16dp margins.
        int maxWidth = FloatingAdhkar.dpToPx(ctx, 460);
        // On wide screens, center the card by padding it to the maximum width.
        if (ctx.getResources().getDisplayMetrics().widthPixels > maxWidth + FloatingAdhkar.dpToPx(ctx, 32)) {
            int sidePadding = (ctx.getResources().getDisplayMetrics().widthPixels - maxWidth) / 2;
            linearLayout.setPadding(sidePadding, 0, sidePadding, 0);
        }
        // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps must use; older releases
        // use TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FloatingAdhkar.dismiss sets this flag on its first call, so later calls from the other
        // paths return at once.
        Ref.BooleanRef destroyed = new Ref.BooleanRef();
        // Touches outside the card still reach other apps, and the rounded corners need a
        // translucent window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // The card sits 56dp below the top.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = FloatingAdhkar.dpToPx(ctx, 56);
        // The listeners sit on the outer container, so a tap on its padding around the card also
        // dismisses it.
        linearLayout.setOnClickListener(new PopupClickListener(destroyed, linearLayout, handler, windowManager, onDismiss));
        linearLayout.setOnLongClickListener(new PopupLongClickListener(ctx, destroyed, linearLayout, handler, windowManager, onDismiss));
        try {
            windowManager.addView(linearLayout, params);
        } catch (Throwable e) {
            // Neither the timer nor currentLayout is set in this case.
            onDismiss.invoke();
            return;
        }
        // Recorded only after addView succeeded; the next run removes this view through it.
        FloatingAdhkar.currentLayout = linearLayout;
        // The timer is not cancelled by a tap; if it fires after an earlier dismissal, the shared
        // flag makes it do nothing. The value of "sec" is cast to long before multiplying, so the
        // default 10 gives 10000 ms.
        handler.postDelayed(() -> { FloatingAdhkar.dismiss(destroyed, linearLayout, handler, windowManager, onDismiss);
        }, (long) ctx.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).getInt("sec", 10) * 1000);
    }
}
