/*
 * Keeps the application object's currentActivity field pointing at the activity whose created,
 * started or resumed callback ran most recently, and logs those three events plus destruction
 * under one tag. Each of those three callbacks overwrites the field, so the last one to run wins.
 * Destruction clears the field only when it still names the dying activity. The paused, stopped
 * and save-state callbacks only check their arguments.
 */
package app.setup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import core.NullChecks;
import uk.co.calvenix.tv.CalvenixApp;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final CalvenixApp app;

    public ActivityTracker(CalvenixApp calvenixApp) {
        this.app = calvenixApp;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        NullChecks.checkNotNullParameter("a", activity);
        Log.d("CalvenixApp", "Lifecycle: " + activity.getClass().getSimpleName() + " Created");
        CalvenixApp calvenixApp = this.app;
        calvenixApp.currentActivity = activity;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        NullChecks.checkNotNullParameter("a", activity);
        Log.d("CalvenixApp", "Lifecycle: " + activity.getClass().getSimpleName() + " Destroyed");
        CalvenixApp calvenixApp = this.app;
        // The identity check matters when activity B has already started before A is destroyed:
        // clearing unconditionally would drop the live reference to B.
        if (NullChecks.areEqual(calvenixApp.currentActivity, activity)) {
            calvenixApp.currentActivity = null;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Pausing leaves the field set, so a paused activity that is not yet destroyed still reads
        // as current.
        NullChecks.checkNotNullParameter("a", activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        NullChecks.checkNotNullParameter("a", activity);
        Log.d("CalvenixApp", "Lifecycle: " + activity.getClass().getSimpleName() + " Resumed");
        CalvenixApp calvenixApp = this.app;
        calvenixApp.currentActivity = activity;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        NullChecks.checkNotNullParameter("a", activity);
        NullChecks.checkNotNullParameter("s", bundle);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        NullChecks.checkNotNullParameter("a", activity);
        Log.d("CalvenixApp", "Lifecycle: " + activity.getClass().getSimpleName() + " Started");
        CalvenixApp calvenixApp = this.app;
        calvenixApp.currentActivity = activity;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        NullChecks.checkNotNullParameter("a", activity);
    }
}
