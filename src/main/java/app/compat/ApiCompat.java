/*
 * Static one-call wrappers around platform APIs from newer SDK levels, such as typed intent
 * extras, ImageReader.Builder settings, SurfaceControl visibility, handwriting and back callbacks.
 * None of them checks the SDK level, so each call site has to do so before calling.
 */
package app.compat;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.dexterous.flutterlocalnotifications.ForegroundServiceStartParameter;

import java.io.Serializable;

/** Static wrappers around newer platform APIs. */
public abstract class ApiCompat {

  public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
    // A flag value of 0 asks for no extra resolve options.
    return PackageManager.ResolveInfoFlags.of(0L);
  }

  public static ImageReader.Builder imageReaderBuilder(int width, int height) {
    return new ImageReader.Builder(width, height);
  }

  /** {@code Intent#getSerializableExtra(String, Class)}. */
  public static Serializable getServiceStartParameter(Intent intent) {
    // The typed lookup returns null when the extra is missing or has another type.
    return intent.getSerializableExtra("com.dexterous.flutterlocalnotifications.ForegroundServiceStartParameter", ForegroundServiceStartParameter.class);
  }

  /** {@code Intent#getParcelableExtra(String, Class)}. */
  public static Object getNotification(Intent intent) {
    return intent.getParcelableExtra("notification", Notification.class);
  }

  /** No-op. */
  public static void doNothing() {}

  /** {@code SyncFence#awaitForever} */
  public static void awaitFence(SyncFence fence) {
    fence.awaitForever();
  }

  public static void limitMaxImages(ImageReader.Builder builder) {
    // At most 7 images can be acquired from the reader at once.
    builder.setMaxImages(7);
  }

  /** {@code SurfaceControl.Builder#setHidden(false)} */
  public static void showSurface(SurfaceControl.Builder builder) {
    builder.setHidden(false);
  }

  public static void disableAutoHandwriting(View view) {
    view.setAutoHandwritingEnabled(false);
  }

  public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    // Registers at default priority, so callbacks registered at a higher priority are called
    // first.
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
  }

  public static Object getChosenComponent(Intent intent) {
    return intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class);
  }

  public static void setPrivateFormat(ImageReader.Builder builder) {
    builder.setImageFormat(ImageFormat.PRIVATE);
  }

  public static void setUsage(ImageReader.Builder builder) {
    // Buffers are created so they can be sampled by the GPU.
    builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
  }
}
