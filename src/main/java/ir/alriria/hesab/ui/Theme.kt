/*
 * Supplies the app's visual theme and its logo drawing. The font family backs every text style
 * that RadifHesabTheme overrides. RadifHesabTheme looks up an accent preset by id and builds a
 * light or dark Material 3 color scheme from that preset's colors. It then wraps the content in
 * MaterialTheme under a right-to-left layout direction. RadifHesabLogoMark is independent of the
 * theme and draws the mark from its color parameters only.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.alriria.hesab.R

/**
 * Each file is tied to one weight, so a style with a weight not listed here resolves to the
 * nearest listed file.
 */
val VazirmatnFamily: FontFamily = FontFamily(
    Font(R.font.vazirmatn_regular,  FontWeight.Normal),
    Font(R.font.vazirmatn_medium,   FontWeight.Medium),
    Font(R.font.vazirmatn_semibold, FontWeight.SemiBold),
    Font(R.font.vazirmatn_bold,     FontWeight.Bold)
)

// Each accent: id, label, light primary, light container, dark primary, dark container
val RADIF_ACCENTS: List<AccentSpec> = listOf(
    AccentSpec("zomorrod", "\u0632\u0645\u0631\u062f",
        Color(0xFF16745B), Color(0xFFDCF4EC), Color(0xFF5DD3B0), Color(0xFF173D32)),
    AccentSpec("lajvard", "\u0644\u0627\u062c\u0648\u0631\u062f",
        Color(0xFF3353AE), Color(0xFFE3EBFE), Color(0xFF92B2FE), Color(0xFF212F50)),
    AccentSpec("kahroba", "\u06a9\u0647\u0631\u0628\u0627",
        Color(0xFFBA5326), Color(0xFFFCEAE1), Color(0xFFF5A97F), Color(0xFF472515)),
    AccentSpec("firoozeh", "\u0641\u06cc\u0631\u0648\u0632\u0647",
        Color(0xFF0F7A82), Color(0xFFDBF4F6), Color(0xFF63CFD8), Color(0xFF133A3E)),
    AccentSpec("arghavan", "\u0627\u0631\u063a\u0648\u0627\u0646",
        Color(0xFF6D44B8), Color(0xFFEEE7FA), Color(0xFFBFA3F5), Color(0xFF2E1E4A))
)

@Composable
fun RadifHesabTheme(
    darkTheme: Boolean,
    accentPreset: String = "zomorrod",
    content: @Composable () -> Unit
) {
    // An id that matches no preset falls back to the first entry, so an unknown value such as
    // "foo" yields the zomorrod colors.
    val accent = RADIF_ACCENTS.firstOrNull { it.id == accentPreset } ?: RADIF_ACCENTS.first()
    // The theme reads only the id, light, softLight, dark and softDark fields of the chosen
    // preset. onPrimaryContainer reuses the primary hue, so text on a container is drawn in the
    // accent color. Roles not named here keep the library's default values for that mode.
    val colors = if (darkTheme) darkColorScheme(
        primary = accent.dark, onPrimary = Color(0xFF091B15),
        primaryContainer = accent.softDark, onPrimaryContainer = accent.dark,
        background = Color(0xFF0D1110), onBackground = Color(0xFFECEFED),
        surface = Color(0xFF151B19), onSurface = Color(0xFFECEFED),
        surfaceVariant = Color(0xFF1E2623), onSurfaceVariant = Color(0xFFA7B3AF),
        error = Color(0xFFF1878C), errorContainer = Color(0xFF472022), outline = Color(0xFF2B3632)
    ) else lightColorScheme(
        primary = accent.light, onPrimary = Color.White,
        primaryContainer = accent.softLight, onPrimaryContainer = accent.light,
        background = Color(0xFFF4F7F6), onBackground = Color(0xFF151A26),
        surface = Color.White, onSurface = Color(0xFF151A26),
        surfaceVariant = Color(0xFFEBEFED), onSurfaceVariant = Color(0xFF56605D),
        error = Color(0xFFB32C3B), errorContainer = Color(0xFFFEE9E8), outline = Color(0xFFD6DFDC)
    )
    // Only these eight styles are overridden. The remaining Material styles keep their default
    // font family and sizes.
    val typography = Typography(
        headlineMedium = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold,     fontFamily = VazirmatnFamily),
        titleLarge     = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold,     fontFamily = VazirmatnFamily),
        titleMedium    = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = VazirmatnFamily),
        bodyLarge      = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal,   fontFamily = VazirmatnFamily),
        bodyMedium     = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal,   fontFamily = VazirmatnFamily),
        bodySmall      = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal,   fontFamily = VazirmatnFamily),
        labelLarge     = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = VazirmatnFamily),
        labelSmall     = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium,   fontFamily = VazirmatnFamily)
    )
    // Right-to-left is forced for all content whatever the device locale, so start and end padding
    // and Row order are mirrored everywhere.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        MaterialTheme(colorScheme = colors, typography = typography, content = content)
    }
}

@Composable
fun RadifHesabLogoMark(
    size: Dp = 40.dp,
    bgColor: Color = Color(0xFF16745B),
    fgColor: Color = Color.White
) {
    // Drawn on a 64-unit grid: rounded tile, three rising bars and a diamond
    Canvas(Modifier.size(size)) {
        // One grid unit is a 64th of the width, and height is taken as equal because the canvas is
        // square. For example, a 64 px canvas gives u = 1.
        val u = this.size.width / 64f
        drawRoundRect(bgColor, cornerRadius = CornerRadius(u * 15f), size = this.size)
        // Each bar is 7.5u wide with a 3.75u radius, which is half the width, so the ends are
        // fully round. The bottoms all land at 49u (15+34, 23+26, 33+16), and the left edges are
        // spaced 12.75u apart.
        drawRoundRect(fgColor,                           Offset(41f * u, u * 15f),    Size(u * 7.5f, 34f * u), CornerRadius(u * 3.75f))
        drawRoundRect(fgColor.copy(alpha = .82f),        Offset(28.25f * u, 23f * u), Size(u * 7.5f, 26f * u), CornerRadius(u * 3.75f))
        drawRoundRect(fgColor.copy(alpha = .64f),        Offset(15.5f * u, 33f * u),  Size(u * 7.5f, 16f * u), CornerRadius(u * 3.75f))
        // The diamond is centred at (19.25u, 21.9u) with a half-diagonal of 5.4u. That places it
        // directly over the shortest bar's centre line (15.5 + 3.75) and 5.7u above that bar's
        // top.
        val diamond = Path().apply {
            moveTo(19.25f * u, 16.5f * u); lineTo(24.65f * u, 21.9f * u)
            lineTo(19.25f * u, 27.3f * u);  lineTo(13.85f * u, 21.9f * u); close()
        }
        // Drawn last and at full opacity, so it paints over anything beneath it.
        drawPath(diamond, fgColor)
    }
}
