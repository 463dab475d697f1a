/*
 * Draws one expense as a surface-colored Card. The title sits over the category and date on the
 * left, and the amount is in bold danger color at the end. It reads only the PaymentDto given and
 * holds no state.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PaymentDto
import ir.alriria.hesab.data.PersianFormat

/**
 * One expense card: title, category and date on the left, amount in the danger color on the right.
 */
@Composable
fun PaymentItem(payment: PaymentDto) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted column takes the spare width, so a long title wraps here instead of
            // pushing the amount off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(payment.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${payment.category} · ${PersianFormat.isoToJalali(payment.date)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The amount is always drawn in the danger color, whatever its value, because it is
            // shown as an outflow.
            Text(
                PersianFormat.toman(payment.amount),
                style = MaterialTheme.typography.labelLarge,
                color = HesabSemantic.Danger,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
