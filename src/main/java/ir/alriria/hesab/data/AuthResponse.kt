/*
 * Login result; every field has a default, so absent JSON keys still decode.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String = "",
    val user: UserDto = UserDto(),
    val currentShop: ShopDto? = null
)
