// Stand-in for the Flutter embedding's method-call handler, which is not served by any registry here.
package messaging;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/** Answers the method calls of a channel. */
public interface CallHandler {
    /**
     * Flutter's MethodCallHandler declares no checked exceptions.
     */
    void onMethodCall(ChannelCall call, CallResult result) throws IOException, NoSuchAlgorithmException;
}
