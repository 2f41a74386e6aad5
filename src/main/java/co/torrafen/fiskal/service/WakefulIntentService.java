/*
 * IntentService that holds a partial wake lock while intents are queued. onStart acquires this
 * instance's lock before the intent is queued and releases the process-wide static lock if it is
 * held. The base onHandleIntent releases the local lock once per handled intent.
 */
package co.torrafen.fiskal.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class WakefulIntentService extends BaseIntentService {
  static public final String LOCK_NAME_STATIC = "co.torrafen.fiskal.service.WakefulIntentService.Static";
  static public final String LOCK_NAME_LOCAL = "co.torrafen.fiskal.service.WakefulIntentService.Local";
  /**
   * Created lazily, once per process, and shared by all instances through the synchronized getter.
   */
  private static PowerManager.WakeLock sharedWakeLock = null;
  private PowerManager.WakeLock localWakeLock = null;

  synchronized private static PowerManager.WakeLock getStaticWakeLock(
      Context context) {
    if (sharedWakeLock == null) {
      PowerManager pm =
          (PowerManager) context.getSystemService(Context.POWER_SERVICE);

      sharedWakeLock =
          pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
      // Reference counted: each acquire needs its own release before the lock is actually freed.
      sharedWakeLock.setReferenceCounted(true);
    }

    return (sharedWakeLock);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Service#onCreate()
   */
  @Override
  public void onCreate() {
    super.onCreate();

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

    localWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_LOCAL);
    localWakeLock.setReferenceCounted(true);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Service#onStart(android.content.Intent, int)
   */
  @Override
  public void onStart(Intent intent, int startId) {
    // Acquired before super.onStart queues the intent, so the CPU stays awake until the work is
    // handled.
    localWakeLock.acquire();
    super.onStart(intent, startId);
    // The isHeld check avoids the exception a reference-counted lock throws when it is released
    // more times than it was acquired.
    if (getStaticWakeLock(this).isHeld()) {
      getStaticWakeLock(this).release();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // Releases one count of the local lock, balancing the acquire made in onStart.
    if (localWakeLock.isHeld()) {
      localWakeLock.release();
    }
  }

}
