/*
 * Draws one party as a row with two parts. On the left, the name sits above a line giving the kind
 * and the mobile. On the right is a bold balance label. The label's text and its color follow the
 * same three-way split on the sign of the balance.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PartyDto
import ir.alriria.hesab.data.PersianFormat

internal class PartyCardContent(private val p: PartyDto) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes this column take the width left over once the balance label is
            // measured, which pushes the label to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(p.name, style = MaterialTheme.typography.titleMedium)
                // Only the exact value "supplier" gets the supplier label, and any other kind,
                // including blank or differently cased, gets the customer label. A blank or
                // whitespace-only mobile shows a no-mobile placeholder.
                Text(
                    "${if (p.kind == "supplier") "تامین‌کننده" else "مشتری"} · ${
                        p.mobile.ifBlank { "بدون موبایل" }
                    }",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Positive balance: the party is a debtor; negative: a creditor.
            Text(
                when {
                    p.balance > 0 -> "بدهکار: ${PersianFormat.toman(p.balance)}"
                    // The balance is negated so the formatter gets a positive amount, so a balance
                    // of -5000 shows as creditor 5000.
                    p.balance < 0 -> "بستانکار: ${PersianFormat.toman(-p.balance)}"
                    else -> "تسویه"
                },
                style = MaterialTheme.typography.labelLarge,
                color = when {
                    // Debtors take the profit color and creditors the danger color, while a zero
                    // balance stays in the muted variant color.
                    p.balance > 0 -> HesabSemantic.Profit
                    p.balance < 0 -> HesabSemantic.Danger
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
