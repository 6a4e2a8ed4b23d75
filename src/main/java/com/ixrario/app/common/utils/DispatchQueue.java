/*
 * Named thread that starts itself in the constructor, runs its own Looper, and executes posted
 * runnables in order on that thread, optionally after a delay. Callers block on a latch until run
 * has created the Handler, so an early post never reaches a null handler.
 */
package com.ixrario.app.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixrario.app.common.helpers.FLog;

import java.util.concurrent.CountDownLatch;

/**
 * a thread specialised for executing scheduled actions 
 */
public class DispatchQueue extends Thread {
  private volatile Handler handler = null;
  private final CountDownLatch syncLatch = new CountDownLatch(1);

  public DispatchQueue(final String threadName) {
    setName(threadName);
    start();
  }

  public void postRunnable(final Runnable runnable) {
      postRunnable(runnable, 0);
  }
   public void postRunnable(final Runnable runnable, final long delay) {
     try {
         syncLatch.await();
         if (delay <= 0) {
             handler.post(runnable);
         } else {
             handler.postDelayed(runnable, delay);
         }
     } catch (Exception e) {
         // An interruption while waiting, or a failure while posting, is logged and the runnable
         // is not queued.
         FLog.logException(e);
     }
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new Handler();
    syncLatch.countDown();
    Looper.loop();
  }
}
