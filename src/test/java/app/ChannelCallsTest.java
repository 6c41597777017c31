/*
 * Drives MainActivity's channel handler end to end. send encodes a call, waits for the reply and
 * decodes it. Each test then checks the reply envelope together with its side effects: the
 * "floating_adhkar" preferences, started or stopped services, started activities and files.
 * Robolectric gives each test fresh preferences and settings, and overlay permission stays refused
 * unless a test grants it through ShadowSettings.
 */
package app;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Looper;

import com.velodaapp.veloda_hisn.FloatingService;
import com.velodaapp.veloda_hisn.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import messaging.JsonCodec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/** The UI's method calls, sent as JSON through MainActivity's channel on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCallsTest {
    private Application app;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs onCreate, which registers the channel handler that every call below goes
        // through.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the same preferences file FloatingService reads, so the assertions see exactly
        // what the handler wrote.
        prefs = app.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE);
    }

    /** The decoded reply: [result], [code, message, details], or null for not implemented. */
    static JSONArray send(MainActivity activity, String method, String args) throws Exception {
        // putOpt drops a null value, so a call without args has no "args" key and reaches the
        // handler with null args.
        JSONObject call = new JSONObject().put("method", method).putOpt("args", args == null ? null : new JSONObject(args));
        // A reply may come from another thread. The latch waits up to 20 seconds, and the assert
        // fails the test when no reply arrives.
        CountDownLatch latch = new CountDownLatch(1);
        Object[] answer = new Object[1];
        activity.executor.send(MainActivity.CHANNEL, JsonCodec.INSTANCE.encode(call), reply -> {
            answer[0] = JsonCodec.INSTANCE.decode((ByteBuffer) reply);
            latch.countDown();
        });
        assertTrue(latch.await(20, SECONDS));
        // A not-implemented call decodes to null, which the cast passes through unchanged.
        return (JSONArray) answer[0];
    }

    private Object answer(String method, String args) throws Exception {
        // Element 0 is the result of a success reply, or the code of an error reply.
        return send(activity, method, args).get(0);
    }

    @Test
    public void floatStateAnswersDefaultsInOrder() throws Exception {
        // The state is compared as text, so key order counts as well as values. canDraw is false
        // because overlays are not granted, and 1380 and 300 are the minute-of-day night defaults.
        assertEquals("{\"on\":false,\"minutes\":30,\"canDraw\":false,\"sec\":10,\"kind\":\"all\",\"night\":true,"
                + "\"nightFrom\":1380,\"nightTo\":300,\"battery\":false}", answer("floatState", null).toString());
    }

    @Test
    public void floatSetClampsStoresDueAndStartsService() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        long before = System.currentTimeMillis();
        JSONObject state = (JSONObject) answer("floatSet", "{\"on\":true,\"minutes\":500}");
        assertTrue(state.getBoolean("on"));
        assertEquals(240, state.getInt("minutes"));
        long due = prefs.getLong("due", 0);
        // due must be 240 × 60000 ms after some moment between the call's start and end, so it is
        // set from the clock during the call.
        assertTrue(due >= before + 240 * 60000L && due <= System.currentTimeMillis() + 240 * 60000L);
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Leaving minutes out stores the default 30, not the 240 kept before.
        answer("floatSet", "{\"on\":true}");
        assertEquals(30, prefs.getInt("minutes", 0));
    }

    @Test
    public void floatSetStopsServiceWhenOffOrWithoutOverlay() throws Exception {
        // 3 minutes is raised to the lower bound 10. With overlays still refused, the service is
        // stopped and not started.
        answer("floatSet", "{\"on\":true,\"minutes\":3}");
        assertEquals(10, prefs.getInt("minutes", 0));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        // "on" given as the string "yes" counts as off, so the service is stopped even with
        // overlays allowed.
        assertFalse(((JSONObject) answer("floatSet", "{\"on\":\"yes\"}")).getBoolean("on"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void floatOptClampsNumbersAndNight() throws Exception {
        // sec is capped at 15, and a non-number value resets it to the default 10.
        answer("floatOpt", "{\"key\":\"sec\",\"value\":20}");
        assertEquals(15, prefs.getInt("sec", 0));
        answer("floatOpt", "{\"key\":\"sec\",\"value\":\"x\"}");
        assertEquals(10, prefs.getInt("sec", 0));
        // nightFrom is capped at 1439, the last minute of a day, and 1.5 for nightTo is stored as
        // 0.
        answer("floatOpt", "{\"key\":\"nightFrom\",\"value\":2000}");
        assertEquals(1439, prefs.getInt("nightFrom", 0));
        answer("floatOpt", "{\"key\":\"nightTo\",\"value\":1.5}");
        assertEquals(0, prefs.getInt("nightTo", -1));
        // Switching night off keeps the stored window, as the nightFrom check after it shows.
        JSONObject state = (JSONObject) answer("floatOpt", "{\"key\":\"night\",\"value\":false}");
        assertFalse(state.getBoolean("night"));
        assertEquals(1439, state.getInt("nightFrom"));
    }

    @Test
    public void floatOptKindIsCheckedAndResetsNext() throws Exception {
        prefs.edit().putInt("next", 5).apply();
        assertEquals("istighfar", ((JSONObject) answer("floatOpt", "{\"key\":\"kind\",\"value\":\"istighfar\"}")).getString("kind"));
        assertEquals(0, prefs.getInt("next", -1));
        prefs.edit().putInt("next", 5).apply();
        // An unknown kind falls back to "all" and still resets next.
        assertEquals("all", ((JSONObject) answer("floatOpt", "{\"key\":\"kind\",\"value\":\"unknown\"}")).getString("kind"));
        assertEquals(0, prefs.getInt("next", -1));
    }

    @Test
    public void floatOptWithUnknownOrMissingKeyWritesNothing() throws Exception {
        // minutes is not a floatOpt key, and a call without a key writes nothing, so the
        // preferences stay empty.
        answer("floatOpt", "{\"key\":\"minutes\",\"value\":99}");
        answer("floatOpt", "{\"value\":99}");
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void floatPreviewNeedsOverlayPermission() throws Exception {
        assertEquals(false, answer("floatPreview", null));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, answer("floatPreview", null));
        // The card reaches the window manager only when the main looper runs, so the looper is
        // idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FloatingCardTest.cards().size());
    }

    @Test
    public void askScreensOpenSettings() throws Exception {
        assertEquals(true, answer("floatAskDraw", null));
        Intent draw = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", draw.getAction());
        // The overlay settings screen is opened for this package through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), draw.getDataString());

        assertEquals(true, answer("floatAskBattery", null));
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // When the request for this package cannot be opened, the general screen is.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // general action is given an activity here, so the per-package request fails.
        Intent general = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(general, info);
        assertEquals(true, answer("floatAskBattery", null));
        assertEquals(general.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void updatesDirIsCreatedInCache() throws Exception {
        File dir = new File(app.getCacheDir(), "updates");
        // The answer is the path of cache/updates, and the call also creates that folder.
        assertEquals(dir.getPath(), answer("updatesDir", null));
        assertTrue(dir.isDirectory());
    }

    @Test
    public void installApkChecksPathArchiveAndSigner() throws Exception {
        assertEquals("no-path", answer("installApk", "{}"));
        File updates = new File((String) answer("updatesDir", null));
        File outside = new File(app.getCacheDir(), "x.apk");
        File text = new File(updates, "x.txt");
        File apk = new File(updates, "x.apk");
        for (File f : new File[] {outside, text, apk}) {
            assertTrue(f.createNewFile());
        }
        // A file outside updates, one without the .apk suffix, and a ".." path that leads out of
        // updates all give bad-path.
        assertEquals("bad-path", answer("installApk", new JSONObject().put("path", outside.getPath()).toString()));
        assertEquals("bad-path", answer("installApk", new JSONObject().put("path", text.getPath()).toString()));
        assertEquals("bad-path", answer("installApk", new JSONObject().put("path", updates + "/../x.apk").toString()));
        String path = new JSONObject().put("path", apk.getPath()).toString();
        // An empty file inside updates with the .apk suffix passes the path checks but yields no
        // package info.
        assertEquals("not-apk", answer("installApk", path));

        PackageInfo archive = new PackageInfo();
        archive.packageName = "some.other.app";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getCanonicalPath(), archive);
        // Each step then satisfies one more check, in order: package name first, then presence of
        // signing info, then the signer.
        assertEquals("other-app", answer("installApk", path));
        archive.packageName = app.getPackageName();
        assertEquals("unsigned", answer("installApk", path));
        archive.signingInfo = signedBy(new byte[] {1, 2, 3});
        assertEquals("other-signer", answer("installApk", path));
    }

    static SigningInfo signedBy(byte[] certificate) {
        SigningInfo signingInfo = new SigningInfo();
        // SigningInfo has no public setters, so the single signature is set through the
        // Robolectric shadow.
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(certificate)});
        return signingInfo;
    }

    @Test
    public void abisAndSigningDigests() throws Exception {
        // The ABIs come back in Build.SUPPORTED_ABIS order.
        assertEquals(new JSONArray(Arrays.asList(Build.SUPPORTED_ABIS)).toString(), answer("abis", null).toString());
        // The installed package's signing info is replaced, so later calls in this test see only
        // this one certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signedBy(new byte[] {1, 2, 3});
        assertEquals("[\"039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81\"]", answer("c", null).toString());
        // The integrity check stays in force: this build is not signed by the expected certificate.
        assertEquals(false, answer("ok", null));
    }

    @Test
    public void takeOpenTasbeehAnswersOnce() throws Exception {
        Intent open = new Intent(app, MainActivity.class).setAction("tatmaen.OPEN_TASBEEH");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The flag is answered once: true, then false after it has been read.
        assertEquals(true, send(opened, "takeOpenTasbeeh", null).get(0));
        assertEquals(false, send(opened, "takeOpenTasbeeh", null).get(0));

        // An activity launched without the action answers false until newIntent brings the action.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(false, send(running.get(), "takeOpenTasbeeh", null).get(0));
        running.newIntent(open);
        assertEquals(true, send(running.get(), "takeOpenTasbeeh", null).get(0));
    }

    @Test
    public void unknownMethodIsNotImplementedAndAThrowAnError() throws Exception {
        assertNull(send(activity, "nothing", null));
        // "ten" for minutes makes the handler throw, and MainActivity turns that into an error
        // reply whose code is "error".
        JSONArray error = send(activity, "floatSet", "{\"on\":true,\"minutes\":\"ten\"}");
        assertEquals("error", error.getString(0));
    }
}
