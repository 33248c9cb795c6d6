/*
 * Stand-in for the outside wakeful-service library, which no registry serves: written from its
 * callers (GodAlarm, GodService). sendWakefulWork holds a partial wake lock and starts the
 * service; the service runs doWakefulWork on its worker thread and then lets the lock go.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * sendWakefulWork takes one hold on a shared, reference-counted partial wake lock and starts the
 * service; onHandleIntent runs doWakefulWork, then releases one hold.
 */
public abstract class WakefulIntentService extends IntentService {
  private static PowerManager.WakeLock lock;

  public WakefulIntentService(String name) {
    super(name);
  }

  protected abstract void doWakefulWork(Intent intent);

  private static synchronized PowerManager.WakeLock getLock(Context context) {
    if (lock == null) {
      PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
      lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
      lock.setReferenceCounted(true);
    }
    return lock;
  }

  public static void sendWakefulWork(Context context, Intent intent) {
    getLock(context).acquire();
    context.startService(intent);
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    try {
      doWakefulWork(intent);
    } finally {
      PowerManager.WakeLock held = getLock(this);
      if (held.isHeld()) {
        held.release();
      }
    }
  }
}
