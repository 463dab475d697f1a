/*
 * Lists the parties from the view model's snapshot, with an add button as the first list item.
 * Tapping the button sets a local flag that shows an AlertDialog for the new party's kind, name
 * and mobile. Confirming calls vm.addParty and closes the dialog. The list then changes only when
 * the snapshot flow emits again.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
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

/**
 * Customers and suppliers with their balances, and a dialog to add one.
 */
@Composable
fun PartiesScreen(vm: HesabViewModel) {
    // collectAsState recomposes the screen on each new snapshot, so parties is read fresh on every
    // composition.
    val snapshot by vm.snapshot.collectAsState()
    val parties = snapshot.parties
    // This uses plain remember, so the flag survives recomposition but resets whenever this screen
    // leaves the composition.
    var showAddDialog by remember { mutableStateOf(false) }

    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The button is its own item, so items() below counts only parties and its index i runs
        // from 0 to parties.size - 1.
        item {
            Button(
                onClick = { showAddDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text("+ شخص جدید") }
        }
        // The key and contentType functions are built from the same parties list that the content
        // reads, so an index always refers to the same party in all three. PartyListItemContent is
        // built from the list and then invoked with this item scope and the index.
        items(
            parties.size,
            key = PartyKeyIndex({ it.id }, parties),
            contentType = PartyContentTypeIndex(PartyDefaultContentType, parties)
        ) { i -> PartyListItemContent(parties)(this, i) }
    }

    if (showAddDialog) {
        // Fields are remembered inside the dialog so they start fresh each time it opens.
        var kind by remember { mutableStateOf("customer") }
        var name by remember { mutableStateOf("") }
        var mobile by remember { mutableStateOf("") }

        AlertDialog(
            onDismissRequest = { showAddDialog = false },
            confirmButton = {
                Button(onClick = {
                    if (name.isNotBlank()) vm.addParty(kind, name, mobile)
                    showAddDialog = false
                }) { Text("ثبت شخص") }
            },
            dismissButton = {
                TextButton(onClick = { showAddDialog = false }) { Text("انصراف") }
            },
            title = { Text("افزودن شخص") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(selected = kind == "customer", onClick = { kind = "customer" }, label = { Text("مشتری") })
                        FilterChip(selected = kind == "supplier", onClick = { kind = "supplier" }, label = { Text("تامین‌کننده") })
                    }
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("نام شخص") }, singleLine = true)
                    OutlinedTextField(
                        value = mobile,
                        onValueChange = { mobile = it },
                        label = { Text("موبایل") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                    )
                }
            }
        )
    }
}
