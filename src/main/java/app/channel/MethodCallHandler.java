/*
 * Serves three roles, chosen by how the object is built, and each role casts data to the type it
 * expects. As a MessageReply it unpacks a JSON key-event reply and passes the handled flag to a
 * KeyEventResponse held inside a nested handler. As a CallHandler it dispatches method-channel
 * calls by name against a MainActivity, reading and writing the "floating_adhkar" preferences and
 * checking and launching downloaded update archives. As an ObjectConstructor it creates instances
 * with no arguments, either through a Constructor or by allocating a Class without running any
 * constructor. Method calls mostly reply at once through CallResult, and null or unmatched method
 * names end in notImplemented.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import floating.DigestFormatter;
import app.floating.FloatingAdhkar;
import floating.IntegrityCheckTask;
import app.floating.SignatureCheck;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.velodaapp.veloda_hisn.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import keys.KeyEventResponse;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import messaging.CallHandler;
import messaging.CallResult;
import messaging.ChannelCall;
import messaging.MessageReply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles method calls from the Dart side, replies to key events and no-argument instance
 * creation; {@code kind} selects how {@link #construct()} builds the object.
 */
public final class MethodCallHandler implements MessageReply, ObjectConstructor, CallHandler {
    /**
     * For construct, 1 means data is a Constructor and any other value means data is a Class.
     */
    public final int kind;
    /**
     * Its type depends on the role: a MethodCallHandler for reply, a MainActivity for
     * onMethodCall, a Constructor or Class for construct.
     */
    public final Object data;

    /**
     * Both values are stored unchecked, so a data object of the wrong type for a role only fails
     * when that role's method casts it.
     */
    public MethodCallHandler(int type, Object data) {
        kind = type;
        this.data = data;
    }

    @Override
    public void reply(Object reply) {
        // In the reply role data is another MethodCallHandler, and that handler's own data is the
        // KeyEventResponse that gets the result.
        MethodCallHandler handler = (MethodCallHandler) this.data;
        // A null reply, or JSON without a readable boolean "handled", is reported as not handled.
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                // The parse error is only logged, and the callback below still runs with false.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponse) handler.data).onHandled(handled);
    }

    @Override
    public void onMethodCall(ChannelCall call, CallResult result) throws IOException, NoSuchAlgorithmException {
        // In this role data must be the MainActivity, whose cache dir, package manager and
        // openTasbeeh flag the cases below use.
        MainActivity activity = (MainActivity) data;
        String method = call.method;
        // A null method name skips the switch and reaches notImplemented, the same as any
        // unmatched name.
        if (method != null) {
            switch (method) {
                case "floatState": {
                    Context context = activity.getApplicationContext();
                    Map status = FloatingAdhkar.getStatus(context);
                    result.success(status);
                    return;
                }

                // installApk only accepts files lying directly in this same cacheDir/updates
                // directory, so archives are expected to be downloaded into the returned path.
                case "updatesDir": {
                    File dir = new File(activity.getCacheDir(), "updates");
                    // The result of mkdirs is ignored, so the path is returned even if the
                    // directory could not be created.
                    dir.mkdirs();
                    result.success(dir.getPath());
                    return;
                }
                case "ok":
                    // The result goes to IntegrityCheckTask on a new thread, so this method
                    // returns before any reply and the reply is left to that task.
                    new Thread(new IntegrityCheckTask(0, activity, result)).start();
                    return;

                case "floatSet": {
                    Context context = activity.getApplicationContext();
                    // Only a literal Boolean true enables the feature, and a missing, null or
                    // non-Boolean "on" disables it.
                    boolean enable = Objects.equals(call.argument("on"), Boolean.TRUE);
                    Integer minutes = (Integer) call.argument("minutes");
                    // A missing interval defaults to 30 and is then clamped into 10..240, so 5
                    // becomes 10, 300 becomes 240 and 45 stays 45.
                    int m = RangesKt.coerceIn(minutes != null ? minutes : 30, 10, 240);
                    // The due time is now plus m minutes in milliseconds, so m = 30 gives now +
                    // 1,800,000, and the long cast keeps the product in long arithmetic. apply()
                    // updates the in-memory preferences at once, so syncService and getStatus
                    // below already see the new values.
                    context.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).edit().putBoolean("on", enable).putInt("minutes", m)
                            .putLong("due", ((long) m * 60000) + System.currentTimeMillis()).apply();
                    FloatingAdhkar.syncService(context);
                    Map status = FloatingAdhkar.getStatus(context);
                    result.success(status);
                    return;
                }
                // Every outcome is sent with result.success as a string code, "ok" or a rejection
                // code, and none is sent as an error.
                case "installApk": {
                    final String path = (String) call.argument("path");
                    String apk_result = "ok";
                    if (null == path) {
                        apk_result = "no-path";
                    } else {
                        // Both paths are made canonical before comparing, so ".." segments and
                        // symbolic links are resolved first, and updates/../x.apk fails the parent
                        // check. getCanonicalFile can throw IOException, which leaves
                        // onMethodCall.
                        File parent = new File(activity.getCacheDir(), "updates").getCanonicalFile();
                        File pathfile = new File(path).getCanonicalFile();
                        // Only a regular .apk file lying directly in the updates cache directory is accepted.
                        final boolean isValidPath = (Objects.equals(pathfile.getParentFile(), parent) && pathfile.getName().endsWith(".apk") && pathfile.isFile());
                        if (false == isValidPath) {
                            apk_result = "bad-path";
                        } else {
                            final PackageManager pm = activity.getPackageManager();
                            PackageInfo apkInfo;
                            try {
                                // From SDK 28 certificates are read through
                                // GET_SIGNING_CERTIFICATES and signingInfo, and older releases use
                                // GET_SIGNATURES and the signatures array.
                                if (Build.VERSION.SDK_INT >= 28) {
                                    apkInfo = pm.getPackageArchiveInfo(pathfile.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
                                } else {
                                    apkInfo = pm.getPackageArchiveInfo(pathfile.getPath(), PackageManager.GET_SIGNATURES);
                                }
                            } catch (Throwable e) {
                                // Any failure while parsing the archive is treated the same as a
                                // file that is not an APK.
                                apkInfo = null;
                            }
                            if (null == apkInfo) {
                                apk_result = "not-apk";
                            } else if (!Objects.equals(apkInfo.packageName, activity.getPackageName())) {
                                // The archive must carry this app's own package name.
                                apk_result = "other-app";
                            } else {
                                Signature[] signers;
                                if (Build.VERSION.SDK_INT >= 28) {
                                    final SigningInfo signingInfo = apkInfo.signingInfo;
                                    // This outcome replies and returns at once, bypassing the
                                    // shared reply at the end.
                                    if (null == signingInfo) {
                                        apk_result = "unsigned";
                                        result.success(apk_result);
                                        return;
                                    }
                                    // With several signers the current content signers are
                                    // checked, and with one signer its certificate history is
                                    // checked.
                                    if (signingInfo.hasMultipleSigners()) {
                                        signers = signingInfo.getApkContentsSigners();
                                    } else {
                                        signers = signingInfo.getSigningCertificateHistory();
                                    }
                                } else {
                                    signers = apkInfo.signatures;
                                }
                                // A null array is replaced by an empty one so the length check
                                // below covers it.
                                if (null == signers)
                                    signers = new Signature[ ]{};
                                // Every signer of the archive must match the expected certificate digest.
                                boolean sameSigner = false;
                                // An archive with no certificates never matches and ends as
                                // "other-signer".
                                if (signers.length == 0) {
                                    sameSigner = false;
                                } else {
                                    // The loop breaks on the first digest that does not match, so
                                    // sameSigner ends true only when every digest checked matched.
                                    for (Signature signature : signers) {
                                        byte[] d = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                                        sameSigner = SignatureCheck.matchesExpectedDigest(d);
                                        if (!sameSigner) break;
                                    }
                                }
                                if (false == sameSigner) {
                                    apk_result = "other-signer";
                                } else {
                                    PackageInfo installing = null;
                                    try {
                                        // If the installed package info cannot be read, installing
                                        // stays null and the version check below is skipped.
                                        installing = pm.getPackageInfo(activity.getPackageName(), 0);
                                    } catch (Throwable e) {
                                    }
                                    // getLongVersionCode needs SDK 28, so older releases skip this
                                    // check. An equal version is rejected too, so archive 12
                                    // against installed 12 gives "not-newer".
                                    if (null != installing && Build.VERSION.SDK_INT >= 28
                                            && (apkInfo.getLongVersionCode() <= installing.getLongVersionCode())) {
                                        apk_result = "not-newer";
                                        result.success(apk_result);
                                        return;
                                    }

                                    // The authority is the package name plus ".updates", and
                                    // FileProvider throws IllegalArgumentException if no provider
                                    // with that authority covers the file's directory.
                                    final Uri shareable = FileProvider.getUriForFile(activity, (activity.getPackageName() + ".updates"), pathfile);
                                    String mimeType = "application/vnd.android.package-archive";
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(shareable, mimeType);
                                    // NEW_TASK starts the installer in its own task, and
                                    // READ_URI_PERMISSION gives it temporary read access to the
                                    // content URI.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    try {
                                        activity.startActivity(intent);
                                    } catch (Throwable e) {
                                        // Here "ok" only means an installer screen was opened, not
                                        // that the update was installed.
                                        apk_result = "no-installer";
                                    }
                                }
                            }
                        }
                    }

                    // Single reply point for every outcome except "unsigned" and "not-newer",
                    // which reply and return earlier.
                    result.success(apk_result);
                    return;
                }

                case "abis": {
                    // The list keeps the platform's order, with the most preferred ABI first.
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    List abisList = ArraysKt.toList(supportedAbis);
                    result.success(abisList);
                    return;
                }

                case "c": {
                    Context context = activity.getApplicationContext();
                    Iterable signatureDigests = SignatureCheck.getSignatureDigests(context);
                    // The list is presized to the collection's size, or to 10 when the iterable is
                    // not a Collection.
                    ArrayList digests = new ArrayList(CollectionsKt.collectionSizeOrDefault(signatureDigests, 10));
                    for (Object next : signatureDigests) {
                        byte[] digest = (byte[]) next;
                        // Each byte goes through DigestFormatter, and the pieces are joined with
                        // no separator, prefix or postfix and with no limit (-1).
                        digests.add(ArraysKt.joinToString(digest, "", "", "", -1, "...", new DigestFormatter()));
                    }
                    result.success(digests);
                    return;
                }

                case "floatAskDraw": {
                    try {
                        // Any launch failure is swallowed and true is still returned, so true only
                        // means the call completed.
                        activity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + activity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Throwable th) {
                    }
                    result.success(true);
                    return;
                }

                case "floatAskBattery": {
                    try {
                        activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                Uri.parse("package:" + activity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Throwable th) {
                        // This fallback runs only when the per-app request throws, and true is
                        // returned even if both screens fail.
                        try {
                            // Falls back to the general battery optimization settings screen.
                            activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Throwable e) {
                        }
                    }
                    result.success(true);
                    return;
                }

                case "floatOpt": {
                    Context ctx = activity.getApplicationContext();
                    String key = (String) call.argument("key");
                    // A missing key becomes "", which hits the default branch and writes nothing,
                    // but the status map is still returned.
                    if (null == key) {
                        key = "";
                    }
                    Object value = call.argument("value");
                    SharedPreferences.Editor edit = ctx.getSharedPreferences("floating_adhkar", Context.MODE_PRIVATE).edit();

                    switch (key) {
                        case "night":
                            // Only a Boolean true turns night mode on, and any other value stores
                            // false.
                            edit.putBoolean("night", Objects.equals(value, Boolean.TRUE));
                            break;
                        case "sec": {
                            // A non-Integer value becomes null and then the default 10, and the
                            // result is clamped to 3..15, so 20 stores 15 and a string "5" stores
                            // 10.
                            Integer seconds = value instanceof Integer ? (Integer) value : null;
                            edit.putInt("sec",
                                    RangesKt.coerceIn(seconds != null ? seconds : 10, 3, 15));
                            break;
                        }
                        case "nightFrom":
                        case "nightTo":
                            // Night bounds are minutes of the day.
                            Integer minuteOfDay = value instanceof Integer ? (Integer) value : null;
                            // The key itself is the preference name. The value is clamped to
                            // 0..1439, so -5 stores 0, 1500 stores 1439 and a missing value stores
                            // 0.
                            edit.putInt(key,
                                    RangesKt.coerceIn(minuteOfDay != null ? minuteOfDay : 0, 0, 1439));
                            break;
                        case "kind":
                            String kindValue = value instanceof String ? (String) value : null;
                            String kind = "all";
                            if (null != kindValue) {
                                // A kind is kept only if it is "all" or a key of
                                // FloatingAdhkar.categories, and anything else, including a
                                // non-String value, stores "all".
                                String knownKind = kindValue.equals("all") || ((Map) FloatingAdhkar.categories).containsKey(kindValue) ? kindValue : null;
                                if (knownKind != null) {
                                    kind = knownKind;
                                }
                            }
                            // The "next" value is reset to 0 every time kind is written, even when
                            // the kind is unchanged.
                            edit.putString("kind", kind).putInt("next", 0);
                            break;
                        default:
                            break;
                    }
                    // Applied once after the switch, and for unknown keys the editor has no
                    // changes.
                    edit.apply();
                    Map status = FloatingAdhkar.getStatus(ctx);
                    result.success(status);
                    return;
                }
                case "floatPreview": {
                    Context ctx = activity.getApplicationContext();
                    // Replies with whatever showPopup returns.
                    result.success(FloatingAdhkar.showPopup(ctx));
                    return;
                }
                case "takeOpenTasbeeh": {
                    result.success(activity.openTasbeeh);
                    // The flag is read and then cleared, so a true value is reported once and
                    // later calls get false until the activity sets it again.
                    activity.openTasbeeh = false;
                    return;
                }

                default:
                    break;
            }
        }
        result.notImplemented();
    }

    @Override
    public Object construct() {
        // Case 1 always returns or throws, so it never falls through into default.
        switch (kind) {
            case 1: {
                Constructor constructor = (Constructor) data;
                try {
                    // A null argument array means zero arguments for Constructor.newInstance.
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The constructor's own exception is attached as the cause instead of the
                    // InvocationTargetException wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e3.getCause());
                } catch (IllegalAccessException e4) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                }
            }
            // Any kind other than 1, including 0, treats data as a Class and allocates the
            // instance without running a constructor, so its fields keep their default values such
            // as 0, false or null.
            default: {
                Class cls = (Class) data;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(cls);
                } catch (Exception e) {
                    // Any allocation failure is rethrown as a RuntimeException that names the
                    // class.
                    throw new RuntimeException("Unable to create instance of " + cls
                            + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }
}
