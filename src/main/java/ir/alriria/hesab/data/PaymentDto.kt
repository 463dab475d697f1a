/*
 * Serializable payment record whose fields all have defaults, so partial JSON still decodes into
 * it.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

@Serializable
data class PaymentDto(
    val id: String = "",
    val kind: String = "expense",
    val title: String = "",
    val category: String = "",
    val amount: Double = 0.0,
    val method: String = "cash",
    val date: String = "",
)
