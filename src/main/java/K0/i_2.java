package K0;

import java.util.ArrayList;
import java.util.List;

/** Iterable helpers. */
public abstract class i_2 {
    /** A new list of the iterable's items, in order. */
    public static List c0(Iterable iterable) {
        ArrayList list = new ArrayList();
        for (Object item : iterable) {
            list.add(item);
        }
        return list;
    }
}
