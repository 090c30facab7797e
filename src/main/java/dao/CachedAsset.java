/*
 * Room entity for one row of assets. Because hash is the primary key, CacheDao's replacing insert
 * keeps at most one row per hash. localPath and sizeBytes map to the local_path and size_bytes
 * columns, and the other fields keep their own names as columns.
 */
package dao;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One fully downloaded asset, keyed by the hash the schedule config gives it.
 */
@Entity(tableName = "assets")
public final class CachedAsset {
    @PrimaryKey
    @NonNull
    public String hash;
    public String id;
    public String url;
    @ColumnInfo(name = "local_path")
    public String localPath;
    @ColumnInfo(name = "size_bytes")
    public long sizeBytes;
    public String type;

    public CachedAsset(@NonNull String hash, String id, String url, String localPath, long sizeBytes, String type) {
        this.hash = hash;
        this.id = id;
        this.url = url;
        this.localPath = localPath;
        this.sizeBytes = sizeBytes;
        this.type = type;
    }
}
