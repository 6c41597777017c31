/*
 * Exercises code that is called from outside the app's own classes. It covers key events sent on
 * the system channels and how their answers are read, reflective construction through
 * MethodCallHandler, the names and equality of AccessibilityActionCompat, and ApiCompat's typed
 * readers of intent extras. The key-event test records every handled flag in one list, so the list
 * order also checks the order of the answers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import app.channel.MethodCallHandler;
import app.channel.SystemChannels;
import app.compat.AccessibilityActionCompat;
import app.compat.ApiCompat;

import com.dexterous.flutterlocalnotifications.ForegroundServiceStartParameter;

import engine.CodeExecutor;

import java.util.ArrayList;
import java.util.List;

import messaging.JsonCodec;
import messaging.Messenger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parts that the engine or a library user calls. */
@RunWith(RobolectricTestRunner.class)
public class EngineFacingTest {
    private final List<Boolean> handled = new ArrayList<>();

    private void sendKeyEvent(CodeExecutor engine) throws Exception {
        // Each call sends keyCode 29 and appends the handled flag that comes back through the two
        // wrappers.
        new SystemChannels((Messenger) engine).channel.send(new JSONObject().put("keyCode", 29),
                new MethodCallHandler(0, new MethodCallHandler(0, (keys.KeyEventResponse) handled::add)));
    }

    @Test
    public void keyEventAnswerIsUnpacked() throws Exception {
        CodeExecutor engine = new CodeExecutor();
        // With no handler registered for flutter/keyevent, the event is still answered, with
        // false.
        sendKeyEvent(engine);
        // An empty answer object also counts as not handled. Only {"handled": true} counts as
        // handled.
        engine.setMessageHandler("flutter/keyevent", (message, reply) -> reply.reply(JsonCodec.INSTANCE.encode(new JSONObject())));
        sendKeyEvent(engine);
        engine.setMessageHandler("flutter/keyevent", (message, reply) -> {
            assertEquals(29, ((JSONObject) JsonCodec.INSTANCE.decode(message)).optInt("keyCode"));
            reply.reply(JsonCodec.INSTANCE.encode(java.util.Map.of("handled", true)));
        });
        sendKeyEvent(engine);
        assertEquals(List.of(false, false, true), handled);

        String[] system = new String[1];
        // This handler records the decoded message and never replies, which is why the send below
        // passes an empty reply.
        engine.setMessageHandler("flutter/system", (message, reply) -> system[0] = JsonCodec.INSTANCE.decode(message).toString());
        new SystemChannels(engine).channel.send(new JSONObject().put("type", "memoryPressure"), reply -> { });
        assertEquals("{\"type\":\"memoryPressure\"}", system[0]);
    }

    /**
     * value is 7 when the no-argument constructor ran and the default 0 when no constructor ran.
     */
    public static class Made {
        public final int value;

        public Made() {
            value = 7;
        }

        public Made(int value) {
            throw new IllegalStateException("no");
        }
    }

    /**
     * Its constructor always throws, to show how construct reports a failure.
     */
    public static class Failing {
        public Failing() {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void constructByConstructorOrAllocation() throws Exception {
        // With kind 1 and a Constructor, construct calls that constructor, giving 7.
        assertEquals(7, ((Made) new MethodCallHandler(1, Made.class.getConstructor()).construct()).value);
        // Allocation runs no constructor.
        assertEquals(0, ((Made) new MethodCallHandler(0, Made.class).construct()).value);
        try {
            new MethodCallHandler(1, Failing.class.getConstructor()).construct();
            fail();
        } catch (RuntimeException e) {
            // The failure is a RuntimeException naming the class with "()", and its cause is the
            // constructor's own exception, not a reflection wrapper.
            assertEquals("Failed to invoke constructor '" + Failing.class.getName() + "()' with no args", e.getMessage());
            assertEquals("broken", e.getCause().getMessage());
        }
    }

    @Test
    public void accessibilityActionNamesAndEquality() {
        // toString is the "AccessibilityActionCompat: " prefix plus the action's standard name, or
        // its label for a custom action.
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_FORWARD", AccessibilityActionCompat.SCROLL_FORWARD.toString());
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_DOWN", AccessibilityActionCompat.SCROLL_DOWN_ACTION.toString());
        AccessibilityAction zoom = new AccessibilityAction(0x7f000001, "Zoom");
        assertEquals("AccessibilityActionCompat: Zoom", new AccessibilityActionCompat(zoom, 0x7f000001, null).toString());
        // Two instances wrapping the same action are equal even with ids 1 and 2.
        assertEquals(new AccessibilityActionCompat(zoom, 1, null), new AccessibilityActionCompat(zoom, 2, null));
        // Without an action object, an instance built with id 4096 equals SCROLL_FORWARD.
        assertEquals(new AccessibilityActionCompat(null, 4096, null), AccessibilityActionCompat.SCROLL_FORWARD);
        assertNotEquals(AccessibilityActionCompat.SCROLL_FORWARD, AccessibilityActionCompat.SCROLL_BACKWARD);
    }

    @Test
    public void intentExtraReaders() {
        ForegroundServiceStartParameter parameter = new ForegroundServiceStartParameter();
        Notification notification = new Notification();
        ComponentName chosen = new ComponentName("a.b", "a.b.C");
        // Each reader gets one extra by its key. The ForegroundServiceStartParameter is stored
        // under its full class name, the notification under "notification" and the chosen
        // component under EXTRA_CHOSEN_COMPONENT.
        Intent intent = new Intent()
                .putExtra("com.dexterous.flutterlocalnotifications.ForegroundServiceStartParameter", parameter)
                .putExtra("notification", notification)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen);
        assertSame(parameter, ApiCompat.getServiceStartParameter(intent));
        assertSame(notification, ApiCompat.getNotification(intent));
        assertEquals(chosen, ApiCompat.getChosenComponent(intent));
        // A value of another type under "notification" gives null rather than an exception.
        assertNull(ApiCompat.getNotification(new Intent().putExtra("notification", chosen)));
    }
}
