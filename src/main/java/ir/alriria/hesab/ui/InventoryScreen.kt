/*
 * Lists the snapshot's products and lets the user add a product or change one product's stock,
 * both through the view model. The list is a lazy column over snapshot.products. Each card is
 * handed a low-stock flag and the shared adjustProduct state. The add dialog turns its text fields
 * into numbers, using 0.0 for anything unparsable, before calling vm.addProduct. The adjustment
 * dialog sends a signed quantity to vm.adjustStock. Both dialogs close on confirm even when
 * nothing is sent.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.data.ProductDto

/**
 * Product list with an add-product dialog and a stock adjustment dialog per product.
 */
@Composable
fun InventoryScreen(vm: HesabViewModel) {
    // Each snapshot emission rebuilds the product list below.
    val snapshot by vm.snapshot.collectAsState()
    val products = snapshot.products
    var showAddDialog by remember { mutableStateOf(false) }
    // Set by a card's "اصلاح" button; the adjustment dialog shows while it is non-null.
    val adjustProduct = remember { mutableStateOf<ProductDto?>(null) }

    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The add button is the first list item, so it scrolls away with the list.
        item {
            Button(
                onClick = { showAddDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text("+ افزودن کالا") }
        }
        // Key and content type are built over the same products list, with the key builder handed
        // each product's id.
        items(
            products.size,
            key = InventoryItemKeyAt({ it.id }, products),
            contentType = InventoryItemContentTypeAt(InventoryItemsDefaultContentType, products)
        ) { i ->
            val p = products[i]
            // Low stock means at or below minStock, e.g. 5 left with a minimum of 5 counts as low.
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) { InventoryCardContent(p, p.totalStock <= p.minStock, adjustProduct) }
        }
    }

    if (showAddDialog) {
        // Fields are remembered inside the dialog so they start fresh each time it opens.
        var name by remember { mutableStateOf("") }
        var sku by remember { mutableStateOf("") }
        var barcode by remember { mutableStateOf("") }
        var buyPrice by remember { mutableStateOf("") }
        var sellPrice by remember { mutableStateOf("") }
        var quantity by remember { mutableStateOf("") }
        // Minimum stock starts at "5" and unit at "عدد", and both can be edited before saving.
        var minStock by remember { mutableStateOf("5") }
        var unit by remember { mutableStateOf("عدد") }

        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            confirmButton = {
                Button(onClick = {
                    if (name.isNotBlank()) {
                        // A blank name sends nothing. Empty or unparsable numbers are sent as 0.0,
                        // e.g. an empty buy price arrives as 0.0.
                        vm.addProduct(
                            name, sku, barcode,
                            buyPrice.toDoubleOrNull() ?: 0.0,
                            sellPrice.toDoubleOrNull() ?: 0.0,
                            quantity.toDoubleOrNull() ?: 0.0,
                            minStock.toDoubleOrNull() ?: 0.0,
                            unit
                        )
                    }
                    showAddDialog = false
                }) { Text("ثبت کالا") }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }) { Text("انصراف") }
            },
            title = { Text("کالای جدید") },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("نام کالا") }, singleLine = true)
                    OutlinedTextField(value = sku, onValueChange = { sku = it }, label = { Text("کد کالا") }, singleLine = true)
                    OutlinedTextField(value = barcode, onValueChange = { barcode = it }, label = { Text("بارکد") }, singleLine = true)
                    // DigitField strips everything but digits, so prices and quantities can only
                    // be whole, non-negative numbers; a typed "12.5" becomes "125".
                    DigitField(buyPrice, { buyPrice = it }, "قیمت خرید")
                    DigitField(sellPrice, { sellPrice = it }, "قیمت فروش")
                    DigitField(quantity, { quantity = it }, "موجودی اولیه")
                    DigitField(minStock, { minStock = it }, "حداقل موجودی")
                    OutlinedTextField(value = unit, onValueChange = { unit = it }, label = { Text("واحد") }, singleLine = true)
                }
            }
        )
    }

    val product = adjustProduct.value
    if (product != null) {
        // Remembered inside the if block and keyed on the product id, so each opening of the
        // dialog starts with empty fields.
        var quantity by remember(product.id) { mutableStateOf("") }
        var note by remember(product.id) { mutableStateOf("") }

        AlertDialog(
            onDismissRequest = { adjustProduct.value = null },
            confirmButton = {
                Button(onClick = {
                    // A negative quantity lowers the stock; zero or an unparsable value sends nothing.
                    val qty = quantity.toDoubleOrNull() ?: 0.0
                    if (qty != 0.0) {
                        // The signed qty is sent together with its direction, e.g. "-3" gives
                        // "out" with qty -3.0.
                        vm.adjustStock(product.id, if (qty >= 0) "in" else "out", qty, note)
                    }
                    adjustProduct.value = null
                }) { Text("اعمال") }
            },
            dismissButton = {
                TextButton(onClick = { adjustProduct.value = null }) { Text("انصراف") }
            },
            title = { Text("اصلاح موجودی: ${product.name}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only digits and '-' are kept, so "-3" parses, but "3-" or "--3" does not and
                    // is treated as zero, which sends nothing.
                    OutlinedTextField(
                        value = quantity,
                        onValueChange = { quantity = PersianFormat.latinDigits(it.filter { c -> c.isDigit() || c == '-' }) },
                        label = { Text("تغییر موجودی (منفی برای کاهش)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(value = note, onValueChange = { note = it }, label = { Text("توضیح") }, singleLine = true)
                }
            }
        )
    }
}

// A single-line field that keeps digits only.
@Composable
private fun DigitField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(PersianFormat.latinDigits(it.filter { c -> c.isDigit() })) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}
