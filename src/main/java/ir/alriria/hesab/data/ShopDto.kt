/*
 * Holds the shop's profile for kotlinx.serialization encoding and decoding.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key absent when decoding takes the default shown here, and receiptFooter uses the serialized
 * key receipt_footer.
 */
@Serializable
data class ShopDto(
    val id: String = "",
    val name: String = "فروشگاه من",
    val tagline: String = "",
    val phone: String = "",
    val address: String = "",
    val currency: String = "IRT",
    @SerialName("receipt_footer") val receiptFooter: String = "از خرید شما سپاسگزاریم — ردیف حساب",
)
