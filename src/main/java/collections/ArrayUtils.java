package collections;

import floating.DigestFormatter;

import java.util.Arrays;
import java.util.List;

/** Array helpers. */
public abstract class ArrayUtils {
    /** A new list of the array's items, in order. */
    public static List toList(String[] array) {
        return Arrays.asList(array);
    }

    /** The bytes, each formatted, joined with the separator; flags changes nothing. */
    public static String joinToString(byte[] bytes, String separator, DigestFormatter formatter, int flags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(formatter.format(bytes[i]));
        }
        return sb.toString();
    }
}
