/*
 * Builds the "more" hub, a single Compose screen with four sections (widgets, checks, expenses,
 * settings), chosen by a string held in local state and switched by a row of filter chips. The
 * screen reads the snapshot, theme and accent flows from HesabViewModel. Writes go back through
 * the view model or its repo: add expense, add check, theme, accent and logout. An incoming
 * quick-action string can preselect a section and open the expense dialog, after which the caller
 * is told to clear it. Two dialogs are driven by boolean flags and collect their input in state
 * that lives only while each dialog is shown.
 */
package ir.alriria.hesab.ui

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.widgets.AlertsWidgetProvider
import ir.alriria.hesab.widgets.QuickActionsWidgetProvider
import ir.alriria.hesab.widgets.SalesSummaryWidgetProvider

@Composable
fun MoreHubScreen(
    vm: HesabViewModel,
    initialQuickAction: String,
    onConsumeQuickAction: () -> Unit
) {
    // Collected as Compose state, so every new snapshot recomposes the screen and refilters the
    // expense and check lists below.
    val snapshot by vm.snapshot.collectAsState()
    val darkTheme by vm.darkTheme.collectAsState()
    val accentPreset by vm.accentPreset.collectAsState()
    val context = LocalContext.current

    // Section is a plain string key. Only "widgets", "checks", "expenses" and "settings" match a
    // branch in the list, so any other value would render an empty list under the chips.
    var section by remember { mutableStateOf("widgets") }
    var showExpenseDialog by remember { mutableStateOf(false) }
    var showCheckDialog by remember { mutableStateOf(false) }

    // Asks the launcher to pin the widget of the given provider class. The extras and the success
    // callback are both null, so the app never learns whether the user accepted. The first toast
    // therefore only confirms that the request was sent. Launchers that cannot pin get a toast
    // that points the user to adding the widget by hand.
    fun pinWidget(provider: Class<*>, name: String) {
        val manager = AppWidgetManager.getInstance(context)
        if (manager.isRequestPinAppWidgetSupported) {
            val component = ComponentName(context, provider)
            manager.requestPinAppWidget(component, null, null)
            Toast.makeText(context, "درخواست افزودن ویجت «$name» به صفحه اصلی ارسال شد", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "از صفحه اصلی گوشی ← ویجت‌ها، «ردیف حساب» را انتخاب کنید", Toast.LENGTH_LONG).show()
        }
    }

    // Open the requested section once and mark the quick action as consumed.
    LaunchedEffect(initialQuickAction) {
        // The effect is keyed on the action string, so it runs again only when that string
        // changes. Values other than the two listed do nothing and are not consumed. "checks" only
        // switches the section and does not open the check dialog.
        when (initialQuickAction) {
            "new_expense" -> {
                section = "expenses"
                showExpenseDialog = true
                onConsumeQuickAction()
            }
            "checks" -> {
                section = "checks"
                onConsumeQuickAction()
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each chip has weight 1f, so the four chips share the row width equally whatever
            // their label length.
            FilterChip(
                selected = section == "widgets",
                onClick = { section = "widgets" },
                label = { Text("ویجت‌ها", maxLines = 1) },
                modifier = Modifier.weight(1f)
            )
            FilterChip(
                selected = section == "checks",
                onClick = { section = "checks" },
                label = { Text("چک‌ها", maxLines = 1) },
                modifier = Modifier.weight(1f)
            )
            FilterChip(
                selected = section == "expenses",
                onClick = { section = "expenses" },
                label = { Text("هزینه", maxLines = 1) },
                modifier = Modifier.weight(1f)
            )
            FilterChip(
                selected = section == "settings",
                onClick = { section = "settings" },
                label = { Text("تنظیمات", maxLines = 1) },
                modifier = Modifier.weight(1f)
            )
        }

        // Each branch below adds its own items to the same lazy list, so switching sections
        // replaces the whole content.
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            when (section) {
                "widgets" -> {
                    item {
                        Text("ویجت‌های صفحه اصلی", style = MaterialTheme.typography.titleMedium)
                    }
                    // Each card passes its provider class to pinWidget. The name given with it
                    // appears only in the confirmation toast.
                    item {
                        WidgetGalleryCard(
                            title = "ویجت فروش و سود امروز (۴×۲)",
                            desc = "نمایش لحظه‌ای فروش امروز، سود خالص، موجودی صندوق‌ها + دکمه فروش سریع و بروزرسانی.",
                            badge = "پیشنهادی",
                            onPin = { pinWidget(SalesSummaryWidgetProvider::class.java, "فروش و سود امروز") }
                        )
                    }
                    item {
                        WidgetGalleryCard(
                            title = "ویجت نوار سریع مغازه (۴×۱)",
                            desc = "۴ میانبر فوری روی دسکتاپ گوشی: صندوق فروش، ثبت هزینه، انبار کالا و چک‌های صیادی.",
                            badge = "فوق‌سریع",
                            onPin = { pinWidget(QuickActionsWidgetProvider::class.java, "نوار سریع مغازه") }
                        )
                    }
                    item {
                        WidgetGalleryCard(
                            title = "ویجت هشدار انبار و چک‌ها (۴×۲)",
                            desc = "تعداد و نام کالاهای رو به اتمام + چک‌های صیادی نزدیک سررسید را خودکار نشان می‌دهد.",
                            badge = "هوشمند",
                            onPin = { pinWidget(AlertsWidgetProvider::class.java, "هشدار انبار و چک‌ها") }
                        )
                    }
                }
                "expenses" -> {
                    item {
                        Button(
                            onClick = { showExpenseDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp)
                        ) { Text("+ ثبت هزینه جدید") }
                    }
                    // Only payments whose kind is "expense" or "owner_draw" are shown here, in
                    // snapshot order. Items are keyed by id, and a lazy list throws if two items
                    // share a key, so payment ids must be unique within this filtered list.
                    items(snapshot.payments.filter { it.kind == "expense" || it.kind == "owner_draw" }, key = { it.id }) { payment ->
                        PaymentItem(payment)
                    }
                }
                "checks" -> {
                    item {
                        Button(
                            onClick = { showCheckDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp)
                        ) { Text("+ ثبت چک جدید") }
                    }
                    // Checks are keyed by id for the same reason. Each row also gets the view
                    // model, so any actions on a check go through CheckItem rather than this
                    // screen.
                    items(snapshot.checks, key = { it.id }) { check -> CheckItem(check, vm) }
                }
                "settings" -> {
                    item {
                        Card(
                            shape = RoundedCornerShape(20.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(14.dp)
                            ) {
                                Text("ظاهر و تم ردیف v5", style = MaterialTheme.typography.titleMedium)
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        "حالت تاریک (Dark Mode)",
                                        modifier = Modifier.weight(1f)
                                    )
                                    // The switch shows the collected darkTheme value and writes
                                    // straight to the repo. Its visible state changes only after
                                    // the repo's flow emits the new value.
                                    Switch(
                                        checked = darkTheme,
                                        onCheckedChange = { vm.repo.setDarkTheme(it) }
                                    )
                                }
                                Text(
                                    "رنگ امضای محیط برنامه",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // A circle is drawn for every accent spec, filled with its
                                    // light colour. The one whose id equals the collected preset
                                    // gets a 3 dp border in onSurface. All others get a zero-width
                                    // transparent border, so every swatch keeps the same 36 dp
                                    // size.
                                    RADIF_ACCENTS.forEach { spec ->
                                        val selected = accentPreset == spec.id
                                        Box(
                                            modifier = Modifier
                                                .size(36.dp)
                                                .clip(CircleShape)
                                                .background(spec.light)
                                                .border(
                                                    width = if (selected) 3.dp else 0.dp,
                                                    color = if (selected)
                                                        MaterialTheme.colorScheme.onSurface
                                                    else Color.Transparent,
                                                    shape = CircleShape
                                                )
                                                .clickable { vm.repo.setAccentPreset(spec.id) }
                                        )
                                    }
                                }
                            }
                        }
                    }
                    item {
                        Text("حساب کاربری", style = MaterialTheme.typography.titleMedium)
                    }
                    item {
                        // Logout is delegated entirely to the view model. This screen does not
                        // close itself or change section afterwards.
                        OutlinedButton(
                            onClick = { vm.logout() },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = HesabSemantic.Danger
                            )
                        ) { Text("خروج از حساب") }
                    }
                }
            }
        }
    }

    // Shown while the flag is true. Confirm, dismiss and outside tap all clear the flag, which
    // removes the dialog from composition.
    if (showExpenseDialog) {
        // Fields are remembered inside the dialog so they start fresh each time it opens.
        var expenseTitle by remember { mutableStateOf("") }
        var expenseDescription by remember { mutableStateOf("اجاره و قبوض") }
        var expenseAmount by remember { mutableStateOf("") }

        AlertDialog(
            onDismissRequest = { showExpenseDialog = false },
            confirmButton = {
                Button(onClick = {
                    val amount = expenseAmount.toDoubleOrNull() ?: 0.0
                    if (amount > 0) {
                        // Only a positive amount is saved. The field holds ASCII digits only, so
                        // parsing fails only on empty input, which becomes 0.0. The dialog then closes
                        // without recording anything. A blank title falls back to a default label.
                        val title = expenseTitle.ifBlank { "هزینه فروشگاه" }
                        // The expense is charged with method "cash" to the first cashbox in the
                        // snapshot. If there are no cashboxes, a null id is passed to addExpense.
                        val cashbox = snapshot.cashboxes.firstOrNull()
                        vm.addExpense(title, expenseDescription, amount, "cash", cashbox?.id)
                    }
                    showExpenseDialog = false
                }) { Text("ثبت") }
            },
            dismissButton = {
                TextButton(onClick = { showExpenseDialog = false }) { Text("انصراف") }
            },
            title = { Text("ثبت هزینه جدید") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = expenseTitle,
                        onValueChange = { expenseTitle = it },
                        label = { Text("عنوان هزینه") },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = expenseDescription,
                        onValueChange = { expenseDescription = it },
                        label = { Text("توضیحات") },
                        singleLine = true
                    )
                    // The typed text keeps only characters for which isDigit is true, then passes
                    // through PersianFormat.latinDigits before it is stored. Typing separators,
                    // signs or a decimal point therefore leaves just the digits. For example,
                    // "1,500" becomes "1500" and parses to 1500.0.
                    OutlinedTextField(
                        value = expenseAmount,
                        onValueChange = { expenseAmount = PersianFormat.latinDigits(it.filter { c -> c.isDigit() }) },
                        label = { Text("مبلغ (ریال)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
            }
        )
    }

    // Works like the expense dialog: any confirm closes it, but addCheck runs only when the parsed
    // amount is above zero.
    if (showCheckDialog) {
        // Fields are remembered inside the dialog so they start fresh each time it opens.
        var checkKind by remember { mutableStateOf("received") }
        var checkParty by remember { mutableStateOf("") }
        var checkNumber by remember { mutableStateOf("") }
        var checkBank by remember { mutableStateOf("بانک ملت") }
        var checkAmount by remember { mutableStateOf("") }
        // Prefilled with today's date from PersianFormat.todayIso. The user can edit it freely,
        // and the text is passed to addCheck exactly as typed.
        var checkDate by remember { mutableStateOf(PersianFormat.todayIso()) }

        AlertDialog(
            onDismissRequest = { showCheckDialog = false },
            confirmButton = {
                Button(onClick = {
                    val amount = checkAmount.toDoubleOrNull() ?: 0.0
                    if (amount > 0) {
                        // A blank party name falls back to a default label. The check number and
                        // bank are passed as entered, even when empty.
                        val party = checkParty.ifBlank { "مشتری" }
                        vm.addCheck(checkKind, party, checkNumber, checkBank, amount, checkDate)
                    }
                    showCheckDialog = false
                }) { Text("ثبت چک") }
            },
            dismissButton = {
                TextButton(onClick = { showCheckDialog = false }) { Text("انصراف") }
            },
            title = { Text("ثبت چک جدید") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(
                            selected = checkKind == "received",
                            onClick = { checkKind = "received" },
                            label = { Text("صیادی") }
                        )
                        FilterChip(
                            selected = checkKind == "issued",
                            onClick = { checkKind = "issued" },
                            label = { Text("پرداخت") }
                        )
                    }
                    OutlinedTextField(
                        value = checkParty,
                        onValueChange = { checkParty = it },
                        label = { Text("طرف حساب") },
                        singleLine = true
                    )
                    // The check number keeps only digit characters. Unlike the amount fields, it
                    // is not passed through latinDigits, so it stores whatever digit characters
                    // were typed.
                    OutlinedTextField(
                        value = checkNumber,
                        onValueChange = { checkNumber = it.filter { c -> c.isDigit() } },
                        label = { Text("شماره چک") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(
                        value = checkBank,
                        onValueChange = { checkBank = it },
                        label = { Text("بانک") },
                        singleLine = true
                    )
                    // Filtered the same way as the expense amount, so confirm sees an empty
                    // string, which becomes 0.0 and records nothing, or a run of digits that
                    // parses to a whole amount.
                    OutlinedTextField(
                        value = checkAmount,
                        onValueChange = { checkAmount = PersianFormat.latinDigits(it.filter { c -> c.isDigit() }) },
                        label = { Text("مبلغ با پیشوند ریال") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    OutlinedTextField(
                        value = checkDate,
                        onValueChange = { checkDate = it },
                        label = { Text("تاریخ سررسید (YYYY-MM-DD)") },
                        singleLine = true
                    )
                }
            }
        )
    }
}

/**
 * Shows one pinnable widget as a card: a title with a badge, a description and a full-width
 * button. The card holds no state of its own, and pressing the button only invokes onPin, so all
 * pinning logic stays in the caller.
 */
@Composable
private fun WidgetGalleryCard(
    title: String,
    desc: String,
    badge: String,
    onPin: () -> Unit
) {
    Card(
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the title take all width the badge does not need, so a long title
                // wraps instead of pushing the badge off the row.
                Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // The 99 dp corner radius is larger than half the badge height. Compose clamps it,
                // which gives the badge fully rounded pill ends at any text length.
                Surface(shape = RoundedCornerShape(99.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                    Text(
                        badge,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The button fills the card width and hands its click straight to onPin, with no
            // confirmation step of its own.
            Button(
                onClick = onPin,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text("افزودن به صفحه اصلی گوشی") }
        }
    }
}
