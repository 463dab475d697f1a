/*
 * Describes a category record serialized with kotlinx, with a default hex color.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: String = "",
    val name: String = "",
    val color: String = "#16745B",
)
