/*
 * Starts MainActivity under Robolectric and sends each JSON value from the calls property, one at
 * a time, through the activity's executor on MainActivity.CHANNEL, printing each decoded answer.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import com.velodaapp.veloda_hisn.MainActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import messaging.JsonCodec;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do and plays the Flutter UI: sends each method call of the JSON list
 * in -Dcalls through the activity's engine and prints the reply. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without -Dcalls, one call to floatState is sent.
        JSONArray calls = new JSONArray(System.getProperty("calls", "[{\"method\":\"floatState\"}]"));
        for (int i = 0; i < calls.length(); i++) {
            Object call = calls.get(i);
            CountDownLatch answered = new CountDownLatch(1);
            // The answer is printed as not implemented when it is null, as it is when no handler
            // is set on the channel.
            activity.executor.send(MainActivity.CHANNEL, JsonCodec.INSTANCE.encode(call), reply -> {
                Object answer = JsonCodec.INSTANCE.decode((ByteBuffer) reply);
                System.out.println(call + " -> " + (answer == null ? "not implemented" : answer));
                answered.countDown();
            });
            // The await result is ignored, so a call left unanswered for 20 seconds just moves on
            // to the next.
            answered.await(20, TimeUnit.SECONDS);
            // Runs the tasks waiting on the main looper before the next call is sent.
            shadowOf(activity.getMainLooper()).idle();
        }
    }
}
