/*
 * Describes a user record that kotlinx.serialization converts to and from JSON, with snake_case
 * keys for the display name, linked id, theme and accent.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON without some keys still decodes, while phone, email and
 * the linked id may stay null.
 */
@Serializable
data class UserDto(
    val id: String = "",
    val phone: String? = null,
    val email: String? = null,
    @SerialName("display_name") val displayName: String = "",
    @SerialName("radif_user_id") val radifUserId: String? = null,
    @SerialName("theme_mode") val themeMode: String = "light",
    @SerialName("accent_preset") val accentPreset: String = "zomorrod"
)
