package android.support.v4.media.session;

import java.util.Collections;
import java.util.List;

/** Value helpers. */
public class a_2 {
    /** The value clamped to min..max. */
    public static int h(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A list of the one item. */
    public static List F(Object item) {
        return Collections.singletonList(item);
    }
}
