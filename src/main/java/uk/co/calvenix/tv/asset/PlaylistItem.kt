/*
 * One playlist entry: a referenced id, its type and a nullable dwell value.
 */
package uk.co.calvenix.tv.asset

import androidx.annotation.Keep as DataModel

@DataModel
data class PlaylistItem(
    val id: String?,
    val type: String?,
    val dwell: Int?
)
