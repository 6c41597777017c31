/*
 * Static one-call wrappers that create notification channels, channel groups and locale language
 * ranges and that set channel sound or Do Not Disturb bypass. They make no SDK check, so callers
 * must run them only where these APIs exist.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import java.util.Locale;

/** Static wrappers for notification channels and locale ranges. */
public abstract class ChannelCompat {

  public static void doNothingChannel() {}

  public static void silenceChannel(NotificationChannel channel) {
    // A null sound with null attributes makes the channel play no sound.
    channel.setSound(null, null);
  }

  public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }

  public static NotificationChannelGroup createChannelGroup(String id, String name) {
    return new NotificationChannelGroup(id, name);
  }

  public static Locale.LanguageRange createLanguageRange(String tag) {
    return new Locale.LanguageRange(tag);
  }

  public static void ignore() {}

  public static void allowBypassDnd(NotificationChannel channel) {
    // Lets the channel's notifications sound even when Do Not Disturb is on.
    channel.setBypassDnd(true);
  }
}
