// Stand-in for the Flutter embedding's method-call result, which is not served by any registry here.
package messaging;

/** The answer to one method call, given once. */
public interface CallResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
