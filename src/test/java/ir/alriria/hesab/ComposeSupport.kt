package ir.alriria.hesab

import android.content.Intent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule

/**
 * A rule that launches MainActivity, with the intent given. Robolectric makes a new Application
 * for each test while androidx keeps the first one in a static factory; dropping it gives the
 * view model this test's Application and so this test's preferences.
 */
fun mainActivityRule(intent: Intent? = null): AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    val scenarioRule = if (intent == null) ActivityScenarioRule(MainActivity::class.java) else ActivityScenarioRule<MainActivity>(intent)
    return AndroidComposeTestRule(scenarioRule) { r ->
        lateinit var activity: MainActivity
        r.scenario.onActivity { activity = it }
        activity
    }
}

/**
 * Waits until a node with this text shows, while the app talks to the backend stand-in; idling
 * runs what the network threads post to the main looper.
 */
fun ComposeTestRule.await(text: String, substring: Boolean = false) {
    val end = System.currentTimeMillis() + 20_000
    while (onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) { "\"$text\" never showed" }
        Thread.sleep(50)
        waitForIdle()
    }
}

fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()

/** Demo login from the login screen, up to the dashboard with the demo shop loaded. */
fun ComposeTestRule.demoLogin() {
    TestBackend
    click("ورود به فروشگاه نمونه")
    await("فروشگاه نمونه")
}
