// Stand-in for the Flutter engine and its Dart executor: the engine is a native renderer that is
// not rebuilt here. It only routes messages between channels inside this process.
package engine;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import messaging.MessageReply;
import messaging.Messenger;

/** Keeps one handler per channel and delivers each message sent on it there. */
public final class CodeExecutor implements Messenger {
    private final Map<String, Handler> handlers = new HashMap<>();

    /**
     * Flutter's Dart executor sends the message to Dart; this stub hands it to the handler set
     * here.
     */
    @Override
    public void send(String channel, ByteBuffer message, MessageReply reply) {
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, Handler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
