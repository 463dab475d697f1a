/*
 * The selling screen. It reads the snapshot, cart and selected party from the view model's flows
 * and keeps the discount, payment method, credit flag and chosen cashbox as local remembered
 * state. Taps on products and on the +/- buttons go straight to the view model, which owns the
 * cart. The payable total shown here is worked out locally. Checkout sends the local choices to
 * vm.checkoutCart and then resets only the discount and the credit flag.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat

/**
 * Sell screen: products tapped into the cart, the cart's lines, party, discount, payment and
 * cashbox choices, and the checkout button. The receipt dialog is shown by the app root.
 */
@Composable
fun PosScreen(vm: HesabViewModel) {
    val snapshot by vm.snapshot.collectAsState()
    val cart by vm.cart.collectAsState()
    // A null party means a walk-in customer, which the first party chip represents.
    val selectedParty by vm.selectedParty.collectAsState()
    var discountText by remember { mutableStateOf("") }
    var paymentMethod by remember { mutableStateOf("cash") }
    var isCredit by remember { mutableStateOf(false) }
    // This stays null until a cashbox chip is tapped. For example, with boxes A (isDefault 0) and
    // B (isDefault 1) the fallback picks B; with no default it picks A; with no cashboxes at all
    // the id is null.
    var cashboxId by remember { mutableStateOf<String?>(null) }
    // Until a cashbox chip is tapped, the default cashbox is used, else the first one.
    val selectedCashboxId = cashboxId
        ?: (snapshot.cashboxes.find { it.isDefault == 1 } ?: snapshot.cashboxes.firstOrNull())?.id
    // The field keeps digits only, so this is null only when the text is empty, and the discount
    // then counts as 0.0.
    val discount = discountText.toDoubleOrNull() ?: 0.0
    // For example, lines of 120,000 and 80,000 with a 250,000 discount give -50,000, which is
    // clamped to 0. This clamped total is only displayed: checkout receives the raw discount.
    val total = (cart.sumOf { it.lineTotal } - discount).coerceAtLeast(0.0)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("کالاها", style = MaterialTheme.typography.titleMedium)
        // Each tap on a product card calls vm.addToCart with that product. The card shows its sale
        // price, total stock and unit.
        snapshot.products.forEach { p ->
            Card(
                onClick = { vm.addToCart(p) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(p.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    Text(
                        "${PersianFormat.toman(p.salePrice)} · ${PersianFormat.number(p.totalStock)} ${p.unit}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("سبد خرید", style = MaterialTheme.typography.titleMedium)
                // The hint shows only for an empty cart. The forEach below then draws nothing.
                if (cart.isEmpty()) {
                    Text(
                        "برای افزودن، روی کالا بزنید",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                cart.forEach { line ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${line.product.name} × ${PersianFormat.number(line.quantity)}")
                            Text(
                                PersianFormat.toman(line.lineTotal),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // Both buttons pass a delta of +1 or -1 with the product id. What happens
                        // when a quantity reaches zero is decided inside updateCartQty.
                        TextButton(onClick = { vm.updateCartQty(line.product.id, 1) }) { Text("+") }
                        TextButton(onClick = { vm.updateCartQty(line.product.id, -1) }) { Text("-") }
                    }
                }
            }
        }

        Text("خریدار", style = MaterialTheme.typography.titleMedium)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            FilterChip(
                selected = selectedParty == null,
                onClick = { vm.selectParty(null) },
                label = { Text("مشتری حضوری") }
            )
            snapshot.parties.forEach { p ->
                FilterChip(
                    selected = selectedParty?.id == p.id,
                    onClick = { vm.selectParty(p) },
                    label = { Text(p.name) }
                )
            }
        }

        OutlinedTextField(
            value = discountText,
            onValueChange = { discountText = PersianFormat.latinDigits(it.filter { c -> c.isDigit() }) },
            label = { Text("تخفیف") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth()
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cash and card exclude each other. Credit is a separate toggle that can go with
            // either method.
            FilterChip(selected = paymentMethod == "cash", onClick = { paymentMethod = "cash" }, label = { Text("نقد") })
            FilterChip(selected = paymentMethod == "card", onClick = { paymentMethod = "card" }, label = { Text("کارت") })
            FilterChip(selected = isCredit, onClick = { isCredit = !isCredit }, label = { Text("فروش نسیه") })
        }

        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip shows as selected by the resolved id, so the default box is highlighted
            // before any tap.
            snapshot.cashboxes.forEach { box ->
                FilterChip(
                    selected = selectedCashboxId == box.id,
                    onClick = { cashboxId = box.id },
                    label = { Text(box.name) }
                )
            }
        }

        Text(
            "مبلغ قابل پرداخت: ${PersianFormat.toman(total)}",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        // Checkout sends the resolved cashbox id, which may be the default rather than a tapped
        // one. The payment method and cashbox choice stay as they were for the next sale.
        Button(
            onClick = {
                vm.checkoutCart(paymentMethod, discount, isCredit, selectedCashboxId)
                discountText = ""
                isCredit = false
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp)
        ) { Text("ثبت فاکتور فروش") }
    }
}
