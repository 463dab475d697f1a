package ir.alriria.hesab.ui

import androidx.compose.ui.graphics.Color

/**
 * Semantic status colors: profit (green), danger (red) and warning (orange),
 * each with a soft background variant.
 */
object HesabSemantic {
    /**
     * Values are 0xAARRGGBB with alpha FF, so every color here is fully opaque.
     */
    val Profit = Color(0xFF15803D)
    val ProfitSoft = Color(0xFFDCFCE7)
    val Danger = Color(0xFFB32C3B)
    val DangerSoft = Color(0xFFFEE9E8)
    val Warn = Color(0xFF935A11)
    val WarnSoft = Color(0xFFFDECD1)
}
