/*
 * Hosts the whole app UI on top of one view model, and every screen below is handed the same vm.
 * It collects the login flag, loading flag, message, receipt text, snapshot and offline queue
 * count as state. After login the Scaffold shows the top bar and bottom navigation, and it shows a
 * progress bar whenever loading is true. The body switches between the login screen and the screen
 * of the selected tab. Messages flow from vm.message to the snackbar and then to vm.clearMessage.
 * A non-null receipt opens a dialog that is cleared through vm.clearReceipt.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Dashboard
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.PointOfSale
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat

// Bottom navigation tabs: id, label, icon.
private val HESAB_TABS: List<Triple<String, String, ImageVector>> = listOf(
    Triple("dashboard", "داشبورد", Icons.Rounded.Dashboard),
    Triple("pos", "فروش", Icons.Rounded.PointOfSale),
    Triple("inventory", "انبار", Icons.Rounded.Inventory2),
    Triple("parties", "اشخاص", Icons.Rounded.People),
    Triple("more", "بیشتر", Icons.Rounded.MoreHoriz)
)

/**
 * App root: the login screen until a session exists, then the tabbed shop screens. View model
 * messages show in a snackbar in both states, and a finished sale shows its receipt in a dialog.
 */
@Composable
fun HesabAppRoot(vm: HesabViewModel, initialTab: String, quickAction: String, onConsume: () -> Unit) {
    // These flows drive every branch below, and a change in any of them recomposes the root.
    val isLoggedIn by vm.isLoggedIn.collectAsState()
    val loading by vm.loading.collectAsState()
    val message by vm.message.collectAsState()
    val receipt by vm.lastReceiptText.collectAsState()
    // The snapshot is read here only for the shop name in the top bar.
    val snapshot by vm.snapshot.collectAsState()
    val pendingCount by vm.pendingCount.collectAsState()
    // Remembered, so the snackbar queue is not recreated on recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on initialTab, so a launch that changes it switches the tab.
    var tab by remember(initialTab) { mutableStateOf(initialTab) }

    // The message is cleared after its snackbar closes; a newer message restarts this effect.
    LaunchedEffect(message) {
        // A null message means there is nothing to show, and the effect ends without calling
        // clearMessage.
        val text = message ?: return@LaunchedEffect
        // If the message changes while this call suspends, this effect is cancelled, so
        // clearMessage is skipped for the old text. The restarted effect shows and then clears the
        // new one.
        snackbarHostState.showSnackbar(text)
        vm.clearMessage()
    }

    Scaffold(
        // Drawn without a Surface, so the message does not catch touches meant for the content
        // under it.
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Text(
                    data.visuals.message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp)
                        .background(MaterialTheme.colorScheme.inverseSurface, RoundedCornerShape(10.dp))
                        .padding(14.dp),
                    color = MaterialTheme.colorScheme.inverseOnSurface
                )
            }
        },
        topBar = {
            Column {
                // When logged out, the top bar holds only the progress bar.
                if (isLoggedIn) {
                    Surface(color = MaterialTheme.colorScheme.surface) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadifHesabLogoMark(size = 32.dp)
                            Spacer(Modifier.width(10.dp))
                            // The weighted column keeps the sync button on screen, and a long shop
                            // name is cut to one line with an ellipsis.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    snapshot.shop.name,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                // The queue line appears only while pendingCount is positive, e.g.
                                // 3 shows "صف آفلاین: ۳".
                                if (pendingCount > 0) {
                                    Text(
                                        "صف آفلاین: ${PersianFormat.number(pendingCount)}",
                                        color = HesabSemantic.Warn,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            }
                            // Manual sync button, which calls vm.refresh and keeps no state here.
                            TextButton(onClick = { vm.refresh() }) { Text("همگام‌سازی") }
                        }
                    }
                }
                // Shown under the top bar whenever loading is true, whether or not the user is
                // logged in.
                if (loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        },
        bottomBar = {
            if (isLoggedIn) {
                NavigationBar {
                    // Tab ids here must match the when branches in the body; an id with no branch
                    // shows the dashboard.
                    HESAB_TABS.forEach { (id, label, icon) ->
                        NavigationBarItem(
                            selected = tab == id,
                            onClick = { tab = id },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Logging in flips isLoggedIn and the same Scaffold switches to the tab screens. The
            // remembered tab is not reset by this switch.
            if (!isLoggedIn) {
                LoginScreen(vm)
            } else {
                // An unknown tab id falls back to the dashboard.
                when (tab) {
                    "pos" -> PosScreen(vm)
                    "inventory" -> InventoryScreen(vm)
                    "parties" -> PartiesScreen(vm)
                    "more" -> MoreHubScreen(vm, initialQuickAction = quickAction, onConsumeQuickAction = onConsume)
                    else -> DashboardScreen(vm)
                }
            }
        }
    }

    // Drawn after the Scaffold, so the dialog sits above it. Both close paths call clearReceipt,
    // and the dialog stays open until lastReceiptText turns null. A long receipt scrolls inside
    // the dialog.
    receipt?.let { text ->
        AlertDialog(
            onDismissRequest = { vm.clearReceipt() },
            confirmButton = {
                Button(onClick = { vm.clearReceipt() }) { Text("بستن") }
            },
            title = { Text("رسید فروش") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) { Text(text) }
            }
        )
    }
}

/**
 * Demo login, login by identifier and password, or a new shop; a blank required field sends
 * nothing.
 */
@Composable
private fun LoginScreen(vm: HesabViewModel) {
    // Form state lives only in this composable, so it is dropped once the login screen leaves
    // composition after login.
    var registerMode by remember { mutableStateOf(false) }
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Toggled by the chip below and passed to vm.login as its third argument.
    var viaRadifId by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var shopName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RadifHesabLogoMark(size = 64.dp)
        Text("ردیف حساب", style = MaterialTheme.typography.headlineSmall)
        // Demo login needs no fields and is offered in both modes.
        Button(
            onClick = { vm.demoLogin() },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp)
        ) { Text("ورود به فروشگاه نمونه") }

        // Switching mode keeps what was typed, and the password field is shared by both forms.
        if (!registerMode) {
            LoginField(identifier, { identifier = it }, "موبایل یا ایمیل")
            LoginField(password, { password = it }, "رمز عبور", isPassword = true)
            FilterChip(
                selected = viaRadifId,
                onClick = { viaRadifId = !viaRadifId },
                label = { Text("ورود با حساب ردیف") }
            )
            // isNotBlank also rejects input made only of spaces. Identifier and password are sent
            // untrimmed.
            Button(
                onClick = {
                    if (identifier.isNotBlank() && password.isNotBlank()) vm.login(identifier, password, viaRadifId)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text("ورود") }
            TextButton(onClick = { registerMode = true }) { Text("حساب ندارید؟ ثبت‌نام") }
        } else {
            LoginField(name, { name = it }, "نام شما")
            LoginField(shopName, { shopName = it }, "نام فروشگاه")
            LoginField(phone, { phone = it }, "شماره موبایل")
            LoginField(password, { password = it }, "رمز عبور", isPassword = true)
            // All four fields must be non-blank. The values go to vm.register untrimmed, and the
            // form stays filled after sending.
            Button(
                onClick = {
                    if (name.isNotBlank() && shopName.isNotBlank() && phone.isNotBlank() && password.isNotBlank()) {
                        vm.register(name, shopName, phone, password)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) { Text("ساخت فروشگاه") }
            TextButton(onClick = { registerMode = false }) { Text("بازگشت به ورود") }
        }
    }
}

/**
 * Single-line outlined field. With isPassword it masks the text and asks for a password keyboard;
 * otherwise it uses a plain text keyboard.
 */
@Composable
private fun LoginField(value: String, onValueChange: (String) -> Unit, label: String, isPassword: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text),
        modifier = Modifier.fillMaxWidth()
    )
}
