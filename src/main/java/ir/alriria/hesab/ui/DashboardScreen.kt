/*
 * Builds the dashboard from the view model's snapshot state, all inside one lazy column that
 * recomposes whenever the snapshot flow emits. Summary figures come from snapshot.summary and the
 * invoice list from snapshot.invoices. StatRow places two equal-width StatCards side by side. The
 * low-stock and upcoming-check lists are flattened to name/value string pairs and drawn by
 * ListCard with a value renderer supplied by the caller. Amounts pass through PersianFormat.toman
 * and counts through PersianFormat.number.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat

/**
 * Summary figures of the snapshot, low-stock items, upcoming checks, then the invoices.
 */
@Composable
fun DashboardScreen(vm: HesabViewModel) {
    // collectAsState subscribes while this screen is composed, and each new snapshot rebuilds the
    // items below from it.
    val snapshot by vm.snapshot.collectAsState()
    val s = snapshot.summary
    val invoices = snapshot.invoices

    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each item is one row of two figures, with money rounded to whole toman by
        // PersianFormat.toman.
        item { StatRow("فروش امروز", PersianFormat.toman(s.todaySales), "سود امروز", PersianFormat.toman(s.todayProfit)) }
        // The invoice count goes through number rather than toman, so it gets Persian digits but
        // no unit and no thousands separator.
        item { StatRow("هزینه امروز", PersianFormat.toman(s.todayExpenses), "فاکتور امروز", PersianFormat.number(s.todayInvoiceCount)) }
        item { StatRow("فروش ماه", PersianFormat.toman(s.monthSales), "سود ناخالص ماه", PersianFormat.toman(s.monthGrossProfit)) }
        // Cash total stands alone, so it gets fillMaxWidth instead of the half-width weight that a
        // StatRow gives.
        item { StatCard("موجودی صندوق", PersianFormat.toman(s.cashTotal), Modifier.fillMaxWidth()) }
        item { StatRow("طلب از مشتریان", PersianFormat.toman(s.receivables), "بدهی به تامین‌کنندگان", PersianFormat.toman(s.payables)) }
        item { StatRow("ارزش خرید انبار", PersianFormat.toman(s.inventoryCostValue), "ارزش فروش انبار", PersianFormat.toman(s.inventoryRetailValue)) }
        item {
            // Each low-stock row pairs the item name with its quantity in Persian digits, followed
            // by a space and its unit.
            ListCard("کالاهای رو به اتمام", s.lowStockItems.map { it.name to "${PersianFormat.number(it.totalQty)} ${it.unit}" }) {
                // Low-stock values are drawn bold in the danger colour.
                Text(it, color = HesabSemantic.Danger, fontWeight = FontWeight.Bold)
            }
        }
        item {
            // Each upcoming check becomes its party name paired with the amount (whole toman) and
            // the Jalali due date, joined by a middle dot.
            ListCard("چک‌های نزدیک سررسید", s.upcomingChecks.map {
                it.partyName to "${PersianFormat.toman(it.amount)} · ${PersianFormat.isoToJalali(it.dueDate)}"
            }) {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        item { Text("فاکتورهای اخیر", style = MaterialTheme.typography.titleMedium) }
        // Invoices are added with an explicit count, plus key and content-type builders over the
        // same list. The key builder is handed an id selector for each invoice.
        items(
            invoices.size,
            key = InvoiceKeyIndex({ it.id }, invoices),
            contentType = InvoiceContentTypeIndex(InvoiceDefaultContentType, invoices)
        ) { i -> InvoiceListItemContent(invoices)(this, i) }
    }
}

/**
 * A titled card with one row per entry: its name, then its value drawn by valueText.
 */
@Composable
private fun ListCard(title: String, rows: List<Pair<String, String>>, valueText: @Composable (String) -> Unit) {
    // Uses the same rounded surface style as StatCard, but the inner column fills the full width.
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // An empty list still draws the card, showing only its title.
            rows.forEach { (name, value) ->
                Row {
                    // The name takes the spare width, which pushes the value to the row's end.
                    Text(name, modifier = Modifier.weight(1f))
                    // valueText decides how the value looks; callers pass a Text with their own
                    // colour and style.
                    valueText(value)
                }
            }
        }
    }
}

/**
 * Two StatCards side by side, each weighted 1f, so they split the row's width equally whatever the
 * length of their text.
 */
@Composable
private fun StatRow(label1: String, value1: String, label2: String, value2: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        StatCard(label1, value1, Modifier.weight(1f))
        StatCard(label2, value2, Modifier.weight(1f))
    }
}

/**
 * One figure with its label; merged into one semantics node so label and value are found together.
 */
@Composable
private fun StatCard(label: String, value: String, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(14.dp).semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The label sits above the value in a muted, smaller style so the bold figure stands
            // out.
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
    }
}
