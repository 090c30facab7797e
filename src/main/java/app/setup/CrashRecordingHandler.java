/*
 * Records the last uncaught exception in shared preferences, then hands it on to whichever handler
 * was installed before this one. The record is a timestamp plus a summary made of the exception's
 * simple class name and its message cut to 100 characters.
 */
package app.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import core.NullChecks;
import kotlin.text.StringsKt;
import uk.co.calvenix.tv.CalvenixApp;

public final class CrashRecordingHandler implements Thread.UncaughtExceptionHandler {
    public final CalvenixApp app;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashRecordingHandler(CalvenixApp app, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.app = app;
        this.previousHandler = uncaughtExceptionHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        Context app = this.app;
        NullChecks.checkNotNullParameter("this$0", app);
        SharedPreferences sharedPreferences = app.getSharedPreferences("calvenix_tv_prefs", 0);
        String simpleName = th.getClass().getSimpleName();
        String message = th.getMessage();
        // Example: an IllegalStateException with a 250-character message is saved as
        // "IllegalStateException: " followed by its first 100 characters; a null message gives
        // "IllegalStateException: null".
        String str = simpleName + ": " + (message != null ? StringsKt.take(message, 100) : null);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_crash_timestamp", System.currentTimeMillis());
        editor.putString("last_crash_message", str);
        // commit writes before returning, unlike apply, so the record is stored before the
        // previous handler runs and perhaps ends the process.
        editor.commit();
        Log.e("CalvenixApp", "CRASH RECORDED: " + str);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.previousHandler;
        // With no previous handler, the exception goes no further after being recorded.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
