/*
 * Lets callers send and receive plain objects on a messenger. send encodes the message with the
 * codec and passes it to the messenger under the channel name. The raw answer is decoded with the
 * same codec before the caller's reply gets it.
 */
package app.channel;

import java.nio.ByteBuffer;

import messaging.JsonCodec;
import messaging.MessageReply;
import messaging.Messenger;

/** A named channel of JSON messages on a messenger. */
public final class BasicChannel {
    public final Messenger messenger;
    public final String name;
    public final JsonCodec codec;

    /** The task queue is not used: messages are handled on the sender's thread. */
    public BasicChannel(Messenger messenger, String name, JsonCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends the message; the reply gets the decoded answer. */
    public void send(Object message, MessageReply reply) {
        messenger.send(name, codec.encode(message), answer -> reply.reply(codec.decode((ByteBuffer) answer)));
    }
}
