/*
 * Background job that takes a base URL, a schedule id and an optional force-fresh flag from its
 * input data, then runs the AssetManager schedule sync. A full sync sets a pending-manifest flag
 * in shared preferences. Missing input ends in failure. Otherwise the job reports success even
 * after a partial sync, so WorkManager will not retry it.
 */
package uk.co.calvenix.tv.asset

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

class AssetDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Keys that callers must put into the work request's input Data.
     */
    companion object {
        const val TAG = "AssetDownloadWorker"
        const val KEY_BASE_URL = "base_url"
        const val KEY_SCHEDULE_ID = "schedule_id"
        const val KEY_FORCE_FRESH = "force_fresh"
    }

    override suspend fun doWork(): Result {
        // If either key is absent, the work fails at once and no sync starts.
        val baseUrl = inputData.getString(KEY_BASE_URL) ?: return Result.failure()
        val scheduleId = inputData.getString(KEY_SCHEDULE_ID) ?: return Result.failure()
        val forceFresh = inputData.getBoolean(KEY_FORCE_FRESH, false)
        
        Log.d(TAG, "Starting AssetDownloadWorker for sync (forceFresh=$forceFresh)...")
        val syncSuccess = AssetManager.getInstance(applicationContext).syncScheduleConfig(baseUrl, scheduleId, forceFresh)
        
        // Only a sync that reports success sets manifest_update_pending.
        if (syncSuccess) {
            // Mode 0 is MODE_PRIVATE, and apply writes the flag asynchronously.
            applicationContext.getSharedPreferences("calvenix_tv_prefs", 0)
                .edit().putBoolean("manifest_update_pending", true).apply()
        } else {
            Log.w(TAG, "Asset sync finished with missing files. Not marking manifest as pending.")
        }
        
        // Always return success
        return Result.success()
    }
}
