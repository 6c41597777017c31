/*
 * Renders each digest byte as hex, one byte per call.
 */
package floating;

import kotlin.jvm.functions.Function1;

/** Formats one byte of a digest as two lowercase hex digits. */
public final class DigestFormatter implements Function1 {
    @Override
    public Object invoke(Object b) {
        // The mask turns byte -1 into 255, so it prints "ff" and not "ffffffff".
        return String.format("%02x", (Byte) b & 255);
    }
}
