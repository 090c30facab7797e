/*
 * One downloadable asset entry from the config response; every field may be null.
 */
package uk.co.calvenix.tv.asset

import androidx.annotation.Keep as DataModel

@DataModel
data class ApiAsset(
    val id: String?,
    val url: String?,
    val hash: String?,
    val size_bytes: Long?,
    val type: String?,
    val name: String?
)
