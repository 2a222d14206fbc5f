/*
 * Posts one notification per safe-browsing result. notify asks the subclass to set up its channel,
 * takes the next id from a counter shared by all instances, builds the notification through the
 * subclass builder, posts it, then hands the id back to the subclass. The main-thread handler and
 * the notification manager are exposed for subclasses to use.
 */
package app.safebrowse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.safebrowsing.detector.data.SafeBrowseResponse;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the safe-browsing notifier: notify builds a notification for one result through the
 * subclass hooks and posts it.
 */
public abstract class SafeBrowseNotifier {
  /**
   * Static and atomic, so ids stay distinct across every notifier and across threads; the first
   * notification gets 1.
   */
  private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final NotificationManagerCompat notificationManager;

  public SafeBrowseNotifier(Context context) {
    this.context = context;
    this.notificationManager = NotificationManagerCompat.from(context);
  }

  public Context getContext() {
    return context;
  }

  public Handler getHandler() {
    return handler;
  }

  public NotificationManagerCompat getNotificationManager() {
    return notificationManager;
  }

  public abstract void createNotificationChannel();

  public abstract NotificationCompat.Builder getNotificationBuilder(SafeBrowseResponse response);

  public abstract void onNotificationCreated(int id);

  /** Posts the notification for response. */
  public void notify(SafeBrowseResponse response) {
    createNotificationChannel();
    int id = NEXT_ID.getAndIncrement();
    notificationManager.notify(id, getNotificationBuilder(response).build());
    onNotificationCreated(id);
  }
}
