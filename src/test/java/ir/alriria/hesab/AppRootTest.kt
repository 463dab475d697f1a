/*
 * Drives MainActivity through a Compose test rule under Robolectric. AppRootTest starts logged out
 * and goes through the demo login, an intent delivered while the app runs, and a rejected
 * password. QuickActionLaunchTest saves a demo session before launch, so the activity starts
 * logged in with widget extras and opens the expense dialog straight away.
 */
package ir.alriria.hesab

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import ir.alriria.hesab.data.HesabApi
import ir.alriria.hesab.data.HesabRepository
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRootTest {
    /**
     * mainActivityRule launches MainActivity with no intent extras for each test.
     */
    @get:Rule val rule = mainActivityRule()

    @Test fun freshInstallShowsLoginAndDemoLoginShowsTheDashboard() {
        rule.onNodeWithText("موبایل یا ایمیل").assertIsDisplayed()
        rule.demoLogin()
        // The demo shop's cash box holds 5,000,000 and one customer owes 850,000.
        rule.await("۵٬۰۰۰٬۰۰۰ تومان")
        rule.await("۸۵۰٬۰۰۰ تومان")
        rule.onNodeWithText("داشبورد").assertIsDisplayed()
        // A widget's click while the app runs reaches onNewIntent, and the tab follows it.
        val intent = Intent(rule.activity, MainActivity::class.java).putExtra("target_tab", "inventory")
        // callActivityOnNewIntent must run on the UI thread. It hands the intent to the activity
        // that is already running instead of starting a new one.
        rule.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent) }
        rule.await("+ افزودن کالا")
    }

    @Test fun wrongPasswordShowsTheBackendsMessage() {
        // Referencing the object only forces its initialization before the app makes its first
        // request.
        TestBackend
        rule.onNodeWithText("موبایل یا ایمیل").performTextInput("09120000000")
        rule.onNodeWithText("رمز عبور").performTextInput("wrong")
        rule.click("ورود")
        rule.await("نام کاربری یا رمز عبور اشتباه است")
    }
}

@RunWith(RobolectricTestRunner::class)
class QuickActionLaunchTest {
    // A stored session, then a launch with a widget's extras.
    private val intent = ApplicationProvider.getApplicationContext<Context>().let { context ->
        TestBackend
        // runBlocking waits for the demo login, and getOrThrow makes the test class fail to build
        // if that login fails, so no test runs without a session.
        HesabRepository(context).saveSession(runBlocking { HesabApi().demoLogin() }.getOrThrow())
        Intent(context, MainActivity::class.java).putExtra("target_tab", "more").putExtra("quick_action", "new_expense")
    }

    /**
     * Property initializers run in declaration order, so the session is saved and the intent built
     * before this rule is created from it.
     */
    @get:Rule val rule = mainActivityRule(intent)

    @Test fun targetTabMoreWithNewExpenseOpensTheExpenseDialog() {
        rule.await("ثبت هزینه جدید")
        rule.onNodeWithText("عنوان هزینه").assertIsDisplayed()
    }
}
