/*
 * Supplies the notification pieces for a SafeBrowseNotifier. It creates a notification channel,
 * builds a notification whose text ends with the response's URL, and removes each notification
 * after a time-to-live. Channel creation and the builder share CHANNEL_ID, so on Android O and
 * later the channel has to exist before notifications using that id can appear.
 * onNotificationCreated receives the id of a shown notification and schedules its cancellation on
 * the base class's handler after a delay read from resources.
 */
package com.obnotro.tiktok.fans.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.safebrowsing.detector.data.SafeBrowseResponse;
import com.example.safebrowsing.detector.data.URLValueObject;
import com.tiktok.followers.likes.mania.R;

import app.safebrowse.SafeBrowseNotifier;

import java.net.URLDecoder;

public class SafeNotifier extends SafeBrowseNotifier {
  public static final String TAG = "SafeNotifier";
  public static final String CHANNEL_ID = "SafeBrowsingService";

  public SafeNotifier(Context context) {
    super(context);
  }

  @Override
  public void createNotificationChannel() {
    // Channels exist only from Android O (API 26). On older versions this method does nothing, and
    // the builder's priority governs behaviour instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getContext().getString(R.string.safe_browsing_service_channel_name);
      String description =
          getContext().getString(R.string.safe_browsing_service_channel_description);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
      channel.setDescription(description);
      NotificationManager notificationManager =
          getContext().getSystemService(NotificationManager.class);
      // Creating a channel with an id that already exists does not add a second channel, so
      // repeated calls do not pile up channels.
      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public NotificationCompat.Builder getNotificationBuilder(SafeBrowseResponse response) {
    String text = getContext().getString(R.string.safe_browsing_service_notification_text);
    // A null response, or one whose url is null, leaves only the base text.
    if (response != null) {
      URLValueObject urlValueObject = response.url;
      if (urlValueObject != null) {
        // Encoded URLs are decoded before being appended, so "a%20b" is shown as "a b". Values
        // that are not encoded are appended as they are.
        if (response.url.encoded) {
          text += " " + URLDecoder.decode(response.url.value);
        } else {
          text += " " + response.url.value;
        }
      }
    }
    // BigTextStyle lets the whole text, including a long URL, show when the notification is
    // expanded.
    NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(
        text);

    // setAutoCancel removes the notification when it is tapped, separately from the timed cancel
    // scheduled later.
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(getContext(), CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_ic_notification)
            .setContentTitle(getContext().getString(R.string.safe_browsing_service_notification_title))
            .setContentText(text)
            .setStyle(textStyle)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true);
    return builder;
  }

  @Override
  public void onNotificationCreated(final int id) {
    final Resources resources = getContext().getResources();
    // The delay comes from an integer resource read in milliseconds.
    long timeToLiveInMs =
        resources.getInteger(R.integer.notification_time_to_live_ms);

    // The Runnable captures the final id, so each posted cancel removes exactly the notification
    // it was scheduled for.
    getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "Cancelling notification with ID: " + id);
        NotificationManagerCompat notificationManager = getNotificationManager();
        notificationManager.cancel(id);
      }
    }, timeToLiveInMs);
  }
}
