/*
 * Describes a cashbox record serialized with kotlinx, renaming two snake_case JSON keys to Kotlin
 * property names.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when keys are absent.
 */
@Serializable
data class CashboxDto(
    val id: String = "",
    val name: String = "",
    val kind: String = "cash",
    @SerialName("bank_name") val bankName: String = "",
    val balance: Double = 0.0,
    @SerialName("is_default") val isDefault: Int = 0,
)
