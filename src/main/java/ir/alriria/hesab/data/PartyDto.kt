/*
 * Holds one party's contact details and balance as a kotlinx.serialization record.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so JSON that leaves out keys still decodes.
 */
@Serializable data class PartyDto(
    val id: String = "",
    val kind: String = "customer",
    val name: String = "", // اسم الشخص
    val mobile: String = "",
    @SerialName("company_name") val companyName: String = "",
    val address: String = "",
    val balance: Double = 0.0,
)
