/*
 * Ties a playlist id to start and end times and a list of weekdays.
 */
package uk.co.calvenix.tv.asset

import androidx.annotation.Keep as DataModel

@DataModel
data class TimeSlot(
    val id: String?,
    val playlist_id: String?,
    val start_time: String?,
    val end_time: String?,
    val days_of_week: List<Int>?
)
