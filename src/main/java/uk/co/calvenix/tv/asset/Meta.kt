/*
 * Display metadata for a config: name, orientation, engine and tier, all optional.
 */
package uk.co.calvenix.tv.asset

import androidx.annotation.Keep as DataModel

@DataModel
data class Meta(
    val name: String?,
    val orientation: String?,
    val engine: String?,
    val tier: String?
)
