/*
 * Value object for one playlist entry: its media Uri, an optional type and name, and a dwell time
 * in seconds. equals compares all four fields with null-aware checks. hashCode combines them in
 * the same order with the 31 multiplier, so equal items hash alike.
 */
package app.setup;

import android.net.Uri;

import core.NullChecks;

public final class QueueItem {
    public final int dwellSec;
    public final String name;
    public final String type;
    public final Uri uri;

    public QueueItem(Uri uri, String type, int dwellSec, String name) {
        this.uri = uri;
        this.type = type;
        this.dwellSec = dwellSec;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueueItem)) {
            return false;
        }
        QueueItem queueItem = (QueueItem) obj;
        return NullChecks.areEqual(this.uri, queueItem.uri) && NullChecks.areEqual(this.type, queueItem.type) && this.dwellSec == queueItem.dwellSec && NullChecks.areEqual(this.name, queueItem.name);
    }

    @Override
    public final int hashCode() {
        int uriHash = this.uri.hashCode() * 31;
        String type = this.type;
        // A null type or name adds 0. For example, a uri hash of 1, dwellSec 10 and both strings
        // null gives (31*31 + 10)*31 = 30101.
        int partialHash = (((uriHash + (type == null ? 0 : type.hashCode())) * 31) + this.dwellSec) * 31;
        String name = this.name;
        return partialHash + (name != null ? name.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "QueueItem(uri=" + this.uri + ", type=" + this.type + ", dwellSec=" + this.dwellSec + ", name=" + this.name + ")";
    }
}
