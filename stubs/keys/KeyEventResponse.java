// Stand-in for the Flutter embedding's key-event response handler, which is not served by any registry here.
package keys;

/** Told whether the framework handled a key event. */
public interface KeyEventResponse {
    void onHandled(boolean handled);
}
