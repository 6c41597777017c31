package K0;

import java.util.Arrays;
import java.util.List;

/** Array helpers. */
public abstract class j_2 {
    /** A fixed-size list backed by the array. */
    public static List W(Object[] array) {
        return Arrays.asList(array);
    }
}
