/*
 * Bundles an accent's id and label with light and dark colours, each paired with a soft variant.
 */
package ir.alriria.hesab.ui

import androidx.compose.ui.graphics.Color

data class AccentSpec(
    val id: String,
    val labelFa: String,
    val light: Color,
    val softLight: Color,
    val dark: Color,
    val softDark: Color
)
