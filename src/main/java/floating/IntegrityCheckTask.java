/*
 * Answers a method call with one boolean computed inside run. The answer is true only when every
 * signing digest matches the expected one, no line of the process memory map contains a listed
 * name, and none of the listed classes can be loaded. The && short-circuits in that order, so a
 * signature mismatch skips the other two checks.
 */
package floating;

import app.floating.SignatureCheck;

import com.velodaapp.veloda_hisn.MainActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

import messaging.CallResult;

/**
 * Work done off the main thread for a method call; kind 0, the only one, is the "ok" integrity
 * check. It completes the result itself.
 */
public final class IntegrityCheckTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final CallResult result;

    public IntegrityCheckTask(int kind, MainActivity activity, CallResult result) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        result.success(signedAsExpected() && !hookMapped() && !hookLoadable());
    }

    // Every signing digest must match the expected one, and there must be at least one.
    private boolean signedAsExpected() {
        List digests = SignatureCheck.getSignatureDigests(activity.getApplicationContext());
        if (digests.isEmpty()) {
            return false;
        }
        for (Object digest : digests) {
            if (!SignatureCheck.matchesExpectedDigest((byte[]) digest)) {
                return false;
            }
        }
        return true;
    }

    // True when a mapped file of this process names a hooking library.
    private static boolean hookMapped() {
        // If the map cannot be opened or read, the exception is swallowed and the check reports
        // false.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is lowercased with Locale.ROOT, so a listed name matches only through
                // its lowercase spelling. The root locale keeps the case mapping independent of
                // the device language.
                String lower = line.toLowerCase(Locale.ROOT);
                for (Object name : SignatureCheck.suspiciousNames) {
                    if (lower.contains((String) name)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean hookLoadable() {
        for (Object name : SignatureCheck.hookClassNames) {
            try {
                // Class.forName also initializes a class it finds. Any Throwable, including
                // linkage errors, counts as not loadable, and the loop moves on to the next name.
                Class.forName((String) name);
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }
}
