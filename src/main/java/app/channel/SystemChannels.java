package app.channel;

import engine.CodeExecutor;

import messaging.JsonCodec;
import messaging.Messenger;

/** Holds a JSON message channel for either the system messages or the key events. */
public final class SystemChannels {
    public final BasicChannel channel;

    /**
     * The constructor chosen sets the channel name: an executor gives "flutter/system" and a
     * messenger gives "flutter/keyevent".
     */
    public SystemChannels(CodeExecutor executor) {
        channel = new BasicChannel(executor, "flutter/system", JsonCodec.INSTANCE, null);
    }

    public SystemChannels(Messenger messenger) {
        channel = new BasicChannel(messenger, "flutter/keyevent", JsonCodec.INSTANCE, null);
    }
}
