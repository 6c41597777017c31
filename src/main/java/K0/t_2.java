package K0;

import J0.c_2;

import java.util.Map;

/** Map helpers. */
public abstract class t_2 {
    /** The initial capacity of a hash map that holds n entries without growing. */
    public static int Q(int n) {
        if (n < 3) {
            return n + 1;
        }
        return n < (1 << 30) ? (int) (n / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    /** Puts the pairs into the map in their order. */
    public static void R(Map map, c_2[] pairs) {
        for (c_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }
}
