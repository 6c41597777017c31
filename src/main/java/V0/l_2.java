package V0;

/** A card's shared state: e is set once the card is being dismissed. */
public final class l_2 {
    public boolean e;
}
