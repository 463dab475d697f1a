/*
 * Hosts the Compose UI, themed from the view model's dark-theme and accent flows, and turns launch
 * or later intents into a starting tab and a one-shot quick action for the app root.
 */
package ir.alriria.hesab

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ir.alriria.hesab.ui.HesabAppRoot
import ir.alriria.hesab.ui.HesabViewModel
import ir.alriria.hesab.ui.RadifHesabTheme
import ir.alriria.hesab.widgets.HesabWidgetUpdater

class MainActivity : ComponentActivity() {
    private val vm: HesabViewModel by viewModels()
    /**
     * Compose state, so a tab set by onNewIntent recomposes the root; stays "dashboard" when no
     * tab extra arrives.
     */
    private var initialTab by mutableStateOf("dashboard")
    /**
     * Empty means no pending action; the root's callback resets it once handled so the same action
     * is not passed again.
     */
    private var initialAction by mutableStateOf("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the first composition already sees the intent's tab and
        // action.
        applyIntent(intent)
        setContent {
            val darkTheme by vm.darkTheme.collectAsState()
            val accentPreset by vm.accentPreset.collectAsState()
            RadifHesabTheme(darkTheme = darkTheme, accentPreset = accentPreset) {
                HesabAppRoot(vm = vm, initialTab = initialTab, quickAction = initialAction) {
                    initialAction = ""
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        applyIntent(intent)
    }

    private fun applyIntent(intent: Intent?) {
        // Missing or blank extras leave the earlier value untouched, so a plain relaunch keeps the
        // current tab.
        intent?.getStringExtra(HesabWidgetUpdater.EXTRA_TARGET_TAB)?.takeIf { it.isNotBlank() }?.let { initialTab = it }
        intent?.getStringExtra(HesabWidgetUpdater.EXTRA_QUICK_ACTION)?.takeIf { it.isNotBlank() }?.let { initialAction = it }
    }
}
