package K0;

import java.util.Collections;
import java.util.List;

/** The empty list. */
public abstract class q_2 {
    public static final List e = Collections.emptyList();
}
