/*
 * Draws the party at a given index as a rounded card with the surface color, for use as a lazy
 * list item. The card's body comes from PartyCardContent, built for that party and invoked with
 * the card's ColumnScope.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PartyDto

class PartyListItemContent(
    private val items: List<PartyDto>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so callers must only pass indices below the list's size.
        val p = items[index]
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = { PartyCardContent(p)(this) },
        )
    }
}
