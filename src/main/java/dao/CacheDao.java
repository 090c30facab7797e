/*
 * Room access to the assets table: findByHash returns null when no row matches, and insert
 * overwrites any row with the same hash.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface CacheDao {
    @Query("SELECT * FROM assets WHERE hash = :hash LIMIT 1")
    CachedAsset findByHash(String hash);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CachedAsset asset);
}
