/*
 * Holds one product record for JSON encoding and decoding with kotlinx.serialization, mapping
 * snake_case keys to properties; every field has a default, so a missing key takes that value
 * instead of failing.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * trackInventory is an Int flag that defaults to 1 rather than a Boolean, and minStock defaults to
 * 5.0.
 */
@Serializable
data class ProductDto(
    val id: String = "",
    @SerialName("category_id") val categoryId: String? = null,
    val sku: String = "",
    val barcode: String? = null,
    val name: String = "",
    val unit: String = "عدد",
    @SerialName("purchase_price") val purchasePrice: Double = 0.0,
    @SerialName("avg_cost") val avgCost: Double = 0.0,
    @SerialName("sale_price") val salePrice: Double = 0.0,
    @SerialName("min_stock") val minStock: Double = 5.0,
    @SerialName("track_inventory") val trackInventory: Int = 1,
    @SerialName("total_stock") val totalStock: Double = 0.0
)
