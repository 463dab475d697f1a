/*
 * Serializable warehouse record whose defaults fill any keys missing from decoded JSON; code falls
 * back to MAIN.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WarehouseDto(
    val id: String = "",
    val name: String = "",
    val code: String = "MAIN",
    val address: String = "",
    @SerialName("is_default") val isDefault: Int = 0
)
