/*
 * Keeps the app in front by checking on the main thread, every CHECK_INTERVAL_MS, whether the
 * application reports a current activity, and starting KioskActivity when it reports none.
 * onStartCommand arms the self-rescheduling check once, guarded by running. onDestroy removes the
 * pending check so that it does not fire after the service is gone.
 */
package uk.co.calvenix.tv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import uk.co.calvenix.tv.CalvenixApp;
import uk.co.calvenix.tv.KioskActivity;

/**
 * Background watchdog: at a fixed interval, when no activity of the app is current, it starts the
 * launcher activity again, which routes to the right player. Repeated starts keep one timer.
 */
public final class NativeWatchdogService extends Service {
    public static final long CHECK_INTERVAL_MS = 60000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            // A relaunch happens only when the context is a CalvenixApp and has no current
            // activity. Any other context skips it.
            if (context instanceof CalvenixApp && ((CalvenixApp) context).currentActivity == null) {
                Log.w("NativeWatchdog", "No activity in front. Relaunching the player.");
                Intent intent = new Intent(NativeWatchdogService.this, KioskActivity.class);
                // Starting an activity from a service context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // The check re-posts itself whether or not it relaunched, so checks continue every 60
            // s.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find running set and add no second timer.
        if (!running) {
            running = true;
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
