package uk.co.calvenix.tv.database;

import dao.CacheDao;
import dao.CachedAsset;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {CachedAsset.class}, version = 2, exportSchema = false)
public abstract class CacheDatabase extends RoomDatabase {
    /**
     * Single shared instance. It is volatile so a write from one thread is visible to others.
     */
    public static volatile CacheDatabase instance;
    public static final Object lock = new Object();

    public abstract CacheDao cacheDao();

    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Lookups run on the main thread while a playlist loads; an older schema is
                    // dropped, since every row can be downloaded again.
                    instance = Room.databaseBuilder(context.getApplicationContext(), CacheDatabase.class, "asset_cache.db")
                            .allowMainThreadQueries().fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }
}
