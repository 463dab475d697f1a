/*
 * Serializable record of an item's stock quantity against its minimum level; snake_case JSON keys
 * map to camelCase fields, and every field's default fills in absent keys.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LowStockItemDto(
    val id: String = "",
    val name: String = "",
    val sku: String = "",
    val unit: String = "عدد",
    @SerialName("min_stock") val minStock: Double = 5.0,
    @SerialName("total_qty") val totalQty: Double = 0.0,
)
