/*
 * Lays out one invoice as a Row: a weighted left column with the number, party name and date, and
 * an end-aligned right column with the total and how much is still owed. The class is itself a
 * composable function of a ColumnScope, so an instance can be passed wherever a composable
 * ColumnScope lambda, such as a Card's content, is expected.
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
import ir.alriria.hesab.data.InvoiceDto
import ir.alriria.hesab.data.PersianFormat

/**
 * Content block for an invoice Card: number, party and date on the left, total and settlement
 * state on the right.
 */
internal class InvoiceCardContent(private val inv: InvoiceDto) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all the width left after the right column is measured,
            // which pushes the amounts to the end edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("فاکتور #${inv.number}", style = MaterialTheme.typography.titleMedium)
                Text(
                    "${inv.partyName} · ${PersianFormat.isoToJalali(inv.date)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // For example, a total of 500,000 with 200,000 paid shows مانده 300,000 in the danger
            // color, while 600,000 paid shows تسویه in the profit color. An overpayment never
            // shows as a negative rest.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    PersianFormat.toman(inv.total),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
                // Paid at least the total counts as settled; otherwise the unpaid rest is shown.
                Text(
                    if (inv.paid >= inv.total) "تسویه" else "مانده: ${PersianFormat.toman(inv.total - inv.paid)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (inv.paid >= inv.total) HesabSemantic.Profit else HesabSemantic.Danger,
                )
            }
        }
    }
}
