// Stand-in for the Flutter embedding's reply callback, which is not served by any registry here.
package messaging;

/** Gets the answer to a message. */
public interface MessageReply {
    /**
     * The Flutter embedding's reply callback takes a ByteBuffer, not any Object.
     */
    void reply(Object reply);
}
