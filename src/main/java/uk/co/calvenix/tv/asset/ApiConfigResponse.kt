/*
 * Top-level config: metadata, assets and playlists in string-keyed maps, a map of playlist names,
 * and time slots, all nullable.
 */
package uk.co.calvenix.tv.asset

import androidx.annotation.Keep as DataModel

@DataModel
data class ApiConfigResponse(
    val id: String?,
    val meta: Meta?,
    val assets: Map<String, ApiAsset>?,
    val playlists: Map<String, List<PlaylistItem>>?,
    val playlist_names: Map<String, String>?,
    val time_slots: List<TimeSlot>?
)
