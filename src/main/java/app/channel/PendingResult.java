/*
 * Turns the three outcomes of a method call into JSON replies that differ in shape: a success is a
 * one-element list, an error is a three-element list of code, message and details, and a missing
 * method is a null reply. The caller tells them apart by null or by list length.
 */
package app.channel;

import java.util.Arrays;
import java.util.Collections;

import messaging.CallResult;
import messaging.JsonCodec;
import messaging.MessageReply;

/** The answer to one incoming method call, sent back as a JSON envelope. */
public final class PendingResult implements CallResult {
    private final MessageReply reply;

    public PendingResult(MessageReply reply) {
        this.reply = reply;
    }

    @Override
    public void success(Object result) {
        reply.reply(JsonCodec.INSTANCE.encode(Collections.singletonList(result)));
    }

    @Override
    public void error(String code, String message, Object details) {
        reply.reply(JsonCodec.INSTANCE.encode(Arrays.asList(code, message, details)));
    }

    /** No body: the caller learns that the method is not implemented. */
    @Override
    public void notImplemented() {
        reply.reply(null);
    }
}
