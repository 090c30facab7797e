/*
 * Fetches a schedule config as JSON, tries to download each asset it lists into app storage with
 * size and SHA-256 checks, and reports progress and results through shared preferences.
 * syncScheduleConfig drives the flow: it parses the reply with parseConfig and calls ensureAsset
 * for each asset. ensureAsset first asks getLocalFilePath whether a verified copy is already
 * recorded. Afterwards the raw reply is saved so that lastConfig can be rebuilt from disk later.
 * One instance per process comes from getInstance, and its HTTP client, preferences, manifest file
 * and cache table are shared by every call.
 */
package uk.co.calvenix.tv.asset

import android.content.Context
import android.util.Log
import dao.CachedAsset
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import uk.co.calvenix.tv.database.CacheDatabase
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Syncs the schedule config from the server and keeps its assets on disk. The last config is kept
 * in filesDir/last_manifest.json, each downloaded asset in filesDir/assets and in the "assets"
 * table, keyed by the SHA-256 hash the config gives it.
 */
class AssetManager private constructor(context: Context) {

    /**
     * Holding the application context rather than the caller's keeps this long-lived instance from
     * referencing an activity.
     */
    private val appContext = context.applicationContext
    /**
     * Keys written here are sync_status, last_config_sync, last_manifest_id and missing_assets.
     */
    private val prefs = appContext.getSharedPreferences("calvenix_tv_prefs", Context.MODE_PRIVATE)
    private val manifestFile = File(appContext.filesDir, "last_manifest.json")
    private val assetDir = File(appContext.filesDir, "assets")
    private val cacheDao = CacheDatabase.getInstance(appContext).cacheDao()
    /**
     * A connection attempt is cut off at 15 s. Each read may stall for up to 60 s before the call
     * fails, which bounds a stuck asset download.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** The last synced config, or null when there is none (setup deletes the file on a change). */
    @Volatile
    var lastConfig: ApiConfigResponse? = null
        private set
        get() {
            // The file check comes first, so deleting the file makes this null even while a parsed
            // copy is cached in the field.
            if (!manifestFile.exists()) return null
            return field ?: try {
                // The saved reply is parsed only on first access and kept in the backing field. A
                // corrupt file yields null, and the next read tries to parse it again.
                parseConfig(manifestFile.readText()).also { field = it }
            } catch (e: Exception) {
                Log.w(TAG, "Saved manifest unreadable: ${e.message}")
                null
            }
        }

    /** The absolute path of a fully downloaded asset with this hash, else null. */
    fun getLocalFilePath(hash: String): String? {
        // An empty hash is never looked up. Hashes are stored lowercase, so upper-case and
        // lower-case spellings of one hash find the same row.
        if (hash.isEmpty()) return null
        val row = cacheDao.findByHash(hash.lowercase()) ?: return null
        val file = File(row.localPath ?: return null)
        // A row alone is not enough: the file must still exist and have the recorded length. A
        // deleted or truncated file therefore counts as not held, and ensureAsset downloads it
        // again.
        return if (file.isFile && file.length() == row.sizeBytes) file.absolutePath else null
    }

    /**
     * Fetches {baseUrl}/api/v2/schedules/{scheduleId}, downloads each asset not yet held and saves
     * the config. True only when every asset file is present.
     */
    fun syncScheduleConfig(baseUrl: String, scheduleId: String, forceFresh: Boolean): Boolean {
        setStatus("Downloading schedule config...")
        var complete = false
        // This starts as failure, and only reaching the end of the try replaces it. Any thrown
        // error (bad HTTP status, empty body, bad JSON or a write error) leaves this status and a
        // false result.
        var status = "Idle (Sync failed)"
        try {
            val request = Request.Builder().url("${baseUrl.removeSuffix("/")}/api/v2/schedules/$scheduleId")
            // The no-cache header asks caches along the way for a fresh copy rather than a stored
            // one.
            if (forceFresh) request.header("Cache-Control", "no-cache")
            val body = httpClient.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.string() ?: throw IOException("Empty body")
            }
            val config = parseConfig(body)
            // A config without an assets object counts as complete, with nothing to download.
            val assets = config.assets ?: emptyMap()
            val missing = JSONArray()
            var index = 0
            for ((key, asset) in assets) {
                // Progress is written before each asset, for example "Downloading 2/3: " followed
                // by the asset's name, or its map key when it has no name.
                setStatus("Downloading ${++index}/${assets.size}: ${asset.name ?: key}")
                // A failed asset does not stop the loop. Its id, or its key if it has none, is
                // collected for missing_assets.
                if (!ensureAsset(asset)) missing.put(asset.id ?: key)
            }
            // The reply is saved even when assets are missing. Later syncs then skip every asset
            // getLocalFilePath already finds and retry only the rest.
            manifestFile.writeText(body)
            // This is set after the file is written, because the getter returns null while the
            // file is absent.
            lastConfig = config
            prefs.edit()
                .putLong("last_config_sync", System.currentTimeMillis())
                .putString("last_manifest_id", config.id ?: "none")
                .putString("missing_assets", missing.toString())
                .apply()
            // With 3 assets and 1 failure, missing has length 1: the status reads "Idle (1 assets
            // missing)" and the method returns false.
            complete = missing.length() == 0
            status = if (complete) "Idle (Synced)" else "Idle (${missing.length()} assets missing)"
        } catch (e: Exception) {
            Log.e(TAG, "Schedule sync failed: ${e.message}")
        } finally {
            // This runs on success and failure alike, so the status never stays on a "Downloading"
            // message.
            setStatus(status)
        }
        return complete
    }

    private fun setStatus(status: String) {
        // apply() writes to disk in the background, but readers of this preferences object in the
        // same process see the new value at once.
        prefs.edit().putString("sync_status", status).apply()
    }

    /** Downloads an asset unless held; it is kept only when its size and hash match the config. */
    private fun ensureAsset(asset: ApiAsset): Boolean {
        // Without a hash or a URL the asset cannot be checked or fetched, so it is reported
        // missing.
        val hash = asset.hash?.lowercase() ?: return false
        val url = asset.url ?: return false
        // A verified copy is reused with no network call.
        if (getLocalFilePath(hash) != null) return true
        assetDir.mkdirs()
        // Data goes to a temporary .part name and is renamed only after both checks pass. Any
        // failure deletes it in the catch below.
        val part = File(assetDir, "$hash.part")
        try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                body.byteStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            }
            // The size is checked only when the config gives one, and before the costlier hash.
            if (asset.size_bytes != null && part.length() != asset.size_bytes) throw IOException("size ${part.length()} != ${asset.size_bytes}")
            if (sha256(part) != hash) throw IOException("hash mismatch")
            val target = File(assetDir, hash + url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" })
            // renameTo reports failure by returning false, so it is turned into an exception to
            // reach the cleanup.
            if (!part.renameTo(target)) throw IOException("rename failed")
            // The row records the final path and the actual length, which getLocalFilePath later
            // compares against the file.
            cacheDao.insert(CachedAsset(hash, asset.id, url, target.absolutePath, target.length(), asset.type))
            return true
        } catch (e: Exception) {
            Log.w(TAG, "Asset ${asset.id} not downloaded: ${e.message}")
            part.delete()
            return false
        }
    }

    private fun sha256(file: File): String {
        // The file is streamed in 8 KB chunks rather than read whole. The result is lowercase hex
        // with two digits per byte, 64 characters in all, to compare with the lowercased hash from
        // the config.
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val TAG = "AssetManager"

        @Volatile
        private var instance: AssetManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists. The
         * second check inside the lock stops two threads from each building an instance.
         */
        fun getInstance(context: Context): AssetManager =
            instance ?: synchronized(this) { instance ?: AssetManager(context).also { instance = it } }

        /** Reads a config whose keys are the property names of the data classes. */
        fun parseConfig(json: String): ApiConfigResponse {
            val root = JSONObject(json)
            // An absent key and a JSON null both give null.
            fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)
            // An absent or non-object value gives a null map. Otherwise each key of the object
            // maps to value(obj, key).
            fun <T> JSONObject.map(key: String, value: (JSONObject, String) -> T): Map<String, T>? =
                optJSONObject(key)?.let { obj -> obj.keys().asSequence().associateWith { value(obj, it) } }
            fun <T> JSONArray.list(item: (Int) -> T): List<T> = (0 until length()).map(item)

            return ApiConfigResponse(
                id = root.str("id"),
                meta = root.optJSONObject("meta")?.let {
                    Meta(it.str("name"), it.str("orientation"), it.str("engine"), it.str("tier"))
                },
                assets = root.map("assets") { obj, key ->
                    val a = obj.getJSONObject(key)
                    // A size_bytes that is absent or null stays null, and ensureAsset then skips
                    // its size check.
                    ApiAsset(a.str("id"), a.str("url"), a.str("hash"), if (a.isNull("size_bytes")) null else a.getLong("size_bytes"), a.str("type"), a.str("name"))
                },
                playlists = root.map("playlists") { obj, key ->
                    val items = obj.getJSONArray(key)
                    items.list { i ->
                        val p = items.getJSONObject(i)
                        // dwell is optional and is read as an int when present.
                        PlaylistItem(p.str("id"), p.str("type"), if (p.isNull("dwell")) null else p.getInt("dwell"))
                    }
                },
                playlist_names = root.map("playlist_names") { obj, key -> obj.getString(key) },
                time_slots = root.optJSONArray("time_slots")?.let { slots ->
                    slots.list { i ->
                        val s = slots.getJSONObject(i)
                        // days_of_week stays null when the slot has no such array.
                        TimeSlot(s.str("id"), s.str("playlist_id"), s.str("start_time"), s.str("end_time"),
                            s.optJSONArray("days_of_week")?.let { days -> days.list { days.getInt(it) } })
                    }
                }
            )
        }
    }
}
