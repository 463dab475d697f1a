/*
 * Holds one dated entry of sales, profit and count; absent fields decode to their defaults.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

@Serializable
data class TrendPointDto(
    val date: String = "",
    val sales: Double = 0.0,
    val profit: Double = 0.0,
    val count: Int = 0,
)
