// Stand-in for the Flutter embedding's binary messenger, which is not served by any registry here.
package messaging;

import java.nio.ByteBuffer;

/** Sends binary messages on named channels and takes a handler for each. */
public interface Messenger {
    /** The reply gets the answer, a ByteBuffer or null. */
    void send(String channel, ByteBuffer message, MessageReply reply);

    /** A null handler clears the channel's. */
    void setMessageHandler(String channel, Handler handler);

    interface Handler {
        void onMessage(ByteBuffer message, MessageReply reply);
    }
}
