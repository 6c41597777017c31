/*
 * Computes SHA-256 digests of the app's signing certificates and compares a digest with a stored
 * expected value. getSignatureDigests returns a list of byte arrays, each of which can be passed
 * to matchesExpectedDigest. The class also holds two fixed lists: lowercase name fragments and
 * fully qualified class names.
 */
package app.floating;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class SignatureCheck {
    /**
     * Stored as ints in 0..255, one per byte of a SHA-256 digest, so the comparison masks each
     * signed Java byte first.
     */
    public static final int[] expectedDigest = {31, 112, 113, 203, 66, 191, 31, 242, 21, 14, 31, 176, 158, 23, 193, 128, 142, 25, 11, 110, 105, 112, 254, 189, 173, 21, 111, 24, 14, 172, 211, 12};
    public static final List suspiciousNames;
    public static final List hookClassNames;

    static {
        suspiciousNames = ArraysKt.asList(new String[]{"frida", "gum-js", "gadget", "xposed", "lsposed", "substrate", "riru", "zygisk"});
        hookClassNames = ArraysKt.asList(new String[]{"de.robv.android.xposed.XposedBridge", "org.lsposed.lspd.core.Main", "com.saurik.substrate.MS"});
    }

    // True when the given SHA-256 digest equals expectedDigest byte for byte.
    public static boolean matchesExpectedDigest(byte[] digest) {
        // SHA-256 output is 32 bytes. Checking the length first keeps the indexing below within
        // both arrays.
        if (digest.length != 32) {
            return false;
        }
        IntProgression indices = new IntRange(0, digest.length - 1);
        // IntRange is not a Collection, so this test passes and the loop runs over 0..31.
        if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
            IntIterator it = indices.iterator();
            while (it.hasNext()) {
                int index = it.nextInt();
                // Masking turns a signed byte into 0..255; for example, byte -13 becomes 243
                // before the comparison. The loop returns at the first differing position.
                if ((digest[index] & 255) != expectedDigest[index]) {
                    return false;
                }
            }
        }
        return true;
    }

    // SHA-256 digests of the app's signing certificates; empty on any failure.
    public static List getSignatureDigests(Context context) {
        Signature[] signatures;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= 28) {
                // With multiple signers, only the current signers are used. A single signer
                // contributes its whole rotation history, so an earlier certificate can also be
                // returned.
                SigningInfo signingInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo == null) {
                    signatures = null;
                } else if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                // GET_SIGNATURES is used before API 28.
                signatures = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // A null array gives an empty list, and so does any exception, such as an unknown
            // package name, so both cases look the same to callers.
            if (signatures == null) {
                signatures = new Signature[0];
            }
            ArrayList arrayList = new ArrayList(signatures.length);
            for (Signature signature : signatures) {
                // A new MessageDigest per certificate carries no state between digests, and the
                // output order follows the platform's signature array.
                arrayList.add(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()));
            }
            return arrayList;
        } catch (Throwable th) {
            return CollectionsKt.emptyList();
        }
    }
}
