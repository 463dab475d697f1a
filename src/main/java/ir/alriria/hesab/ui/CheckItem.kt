/*
 * Renders one check as a Material card, reading only the CheckDto passed in and sending status
 * changes back through the view model. The direction and status strings decide the labels and
 * colours. Amount and due date are formatted through PersianFormat. The card keeps no state of its
 * own, so it redraws from whatever CheckDto the caller passes next.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.CheckDto
import ir.alriria.hesab.data.PersianFormat

/**
 * One check card: direction, party, sayadi id, bank, amount, due date and status. Only a pending
 * check offers the passed / bounced actions.
 */
@Composable
fun CheckItem(check: CheckDto, vm: HesabViewModel) {
    // Uses the same rounded surface card style as the dashboard cards, so checks match the other
    // lists.
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Header row where the weighted title takes the width left after the status label, so
            // a long party name is squeezed instead of the status.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Any direction other than "received", including an empty one, is shown as payable
                // (پرداختی).
                Text(
                    "${if (check.direction == "received") "دریافتی" else "پرداختی"} · ${check.partyName}",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // An unknown status is shown as pending.
                Text(
                    when (check.status) {
                        "passed" -> "پاس شده"
                        "bounced" -> "برگشتی"
                        else -> "در انتظار"
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = when (check.status) {
                        "passed" -> HesabSemantic.Profit
                        "bounced" -> HesabSemantic.Danger
                        else -> HesabSemantic.Warn
                    },
                    fontWeight = FontWeight.Bold
                )
            }
            // Sayadi id and bank name are printed as stored, without Persian-digit conversion.
            Text(
                "صیادی: ${check.sayadiId} · ${check.bankName}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The amount fills the spare width, which pushes the due date to the row's end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The amount is rounded to a whole toman, e.g. 2500000.6 shows as ۲٬۵۰۰٬۰۰۱ تومان.
                Text(
                    PersianFormat.toman(check.amount),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
                // A due date that is not yyyy-MM-dd comes back from isoToJalali unchanged and is
                // printed as is.
                Text(
                    "سررسید: ${PersianFormat.isoToJalali(check.dueDate)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // This is an exact match on "pending", so an unknown status is labelled pending above
            // but gets no buttons here.
            if (check.status == "pending") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each button only sends the request with the check id. The card changes only
                    // when the caller passes a CheckDto with the new status.
                    TextButton(
                        onClick = { vm.updateCheckStatus(check.id, "passed") },
                        colors = ButtonDefaults.textButtonColors(contentColor = HesabSemantic.Profit),
                        content = ComposableSingletons.checkPassedButtonText
                    )
                    // The bounce action uses the same danger colour as the bounced status label.
                    TextButton(
                        onClick = { vm.updateCheckStatus(check.id, "bounced") },
                        colors = ButtonDefaults.textButtonColors(contentColor = HesabSemantic.Danger),
                        content = ComposableSingletons.checkBouncedButtonText
                    )
                }
            }
        }
    }
}
