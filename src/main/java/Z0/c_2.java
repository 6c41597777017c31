package Z0;

/** A range of ints, first to last inclusive. */
public final class c_2 extends a_2 {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
