package Z0;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a progression; g tells whether another int is left. */
public final class b_2 implements Iterator<Integer> {
    public boolean g;
    private final int last;
    private final int step;
    private int next;

    public b_2(int first, int last, int step) {
        this.last = last;
        this.step = step;
        this.next = first;
        this.g = step > 0 ? first <= last : first >= last;
    }

    public int nextInt() {
        if (!g) {
            throw new NoSuchElementException();
        }
        int value = next;
        long following = (long) value + step;
        g = step > 0 ? following <= last : following >= last;
        next = (int) following;
        return value;
    }

    @Override
    public boolean hasNext() {
        return g;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
