/*
 * Holds one check record for JSON exchange, mapping snake_case keys such as party_name and
 * due_date onto Kotlin properties.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts objects missing any key, with direction
 * falling back to received and status to pending.
 */
@Serializable
data class CheckDto(
    val id: String = "",
    val direction: String = "received",
    @SerialName("party_name") val partyName: String = "",
    @SerialName("sayadi_id") val sayadiId: String = "",
    @SerialName("serial_number") val serialNumber: String = "",
    @SerialName("bank_name") val bankName: String = "",
    val amount: Double = 0.0,
    @SerialName("due_date") val dueDate: String = "",
    val status: String = "pending",
    val note: String = "",
)
