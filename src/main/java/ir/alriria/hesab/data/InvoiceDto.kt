package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes; snake_case keys map through
 * SerialName.
 */
@Serializable
data class InvoiceDto(
    val id: String = "",
    val number: String = "",
    val kind: String = "sale",
    val status: String = "final",
    @SerialName("party_name") val partyName: String = "",
    val total: Double = 0.0,
    val paid: Double = 0.0,
    val date: String = "",
)
