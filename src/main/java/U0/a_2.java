package U0;

/** Called once a card is gone. */
public interface a_2 {
    void f();
}
