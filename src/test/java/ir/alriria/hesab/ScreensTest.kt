/*
 * Drives MainActivity through a Compose test rule under Robolectric, with TestBackend serving the
 * API. Each test logs in with the demo account, taps tabs and buttons by their visible text, and
 * asserts that the state written by one screen shows up on another. Expected amounts are built
 * with PersianFormat, so they match the app's rendering exactly.
 */
package ir.alriria.hesab

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.alriria.hesab.data.PersianFormat
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sell, inventory, parties and dashboard screens, driven by taps against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val rule = mainActivityRule()

    private val tea = "چای سیاه ۵۰۰ گرمی"

    /**
     * Finds the text field by its label text, so labels must be unique on screen when this is
     * called.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    @Test fun discountedSaleShowsTheReceiptLowersStockAndListsTheInvoice() {
        rule.demoLogin()
        rule.click("فروش")
        rule.click(tea)
        rule.click("شکر ۱ کیلویی")
        type("تخفیف", "۲۰۰۰۰")
        rule.click("ثبت فاکتور فروش")
        rule.await("رسید فروش")
        // Expected final amount: 235,000 + 65,000 − 20,000 discount = 280,000.
        rule.await("مبلغ نهایی: ${PersianFormat.toman(235000.0 + 65000 - 20000)}", substring = true)
        rule.click("بستن")
        rule.click("انبار")
        // After one unit of each product is sold, the two packs show 39 and 59 in inventory.
        rule.await("${PersianFormat.number(39.0)} بسته")
        rule.await("${PersianFormat.number(59.0)} بسته")
        rule.click("داشبورد")
        // Requiring an invoice-number sibling ties the 280,000 to an invoice row, not to some
        // other place showing the same figure.
        rule.onNode(hasText(PersianFormat.toman(280000.0)) and hasAnySibling(hasText("فاکتور #", substring = true)))
            .assertExists()
    }

    @Test fun creditSaleRaisesThePartysBalance() {
        rule.demoLogin()
        rule.click("فروش")
        rule.click("روغن آفتابگردان ۱.۵ لیتری")
        rule.click("مریم احمدی")
        rule.click("فروش نسیه")
        rule.click("ثبت فاکتور فروش")
        rule.await("رسید فروش")
        rule.click("بستن")
        rule.click("اشخاص")
        rule.await("بدهکار: ${PersianFormat.toman(240000.0)}")
        rule.onNode(hasText("مریم احمدی") and hasAnySibling(hasText("بدهکار: ${PersianFormat.toman(240000.0)}")))
            .assertExists()
    }

    /**
     * The backend is stopped only after the sell tab has loaded its products, so the sale fails to
     * send and is queued instead.
     */
    @Test fun creditSaleDuringAnOutageIsQueuedAndReachesTheBackendAndThePartyOnSync() {
        rule.demoLogin()
        rule.click("فروش")
        TestBackend.stop()
        try {
            rule.click(tea)
            rule.click("مریم احمدی")
            rule.click("فروش نسیه")
            rule.click("ثبت فاکتور فروش")
            rule.await("صف آفلاین: ${PersianFormat.number(1)}")
        } finally {
            // Restarting in finally keeps the backend up for later tests even if an assertion
            // inside the try fails.
            TestBackend.start()
        }
        // Syncing drains the queue: stock drops to 39, the queue label disappears, and the party's
        // debt equals the 235,000 sale.
        rule.click("همگام‌سازی")
        rule.click("انبار")
        rule.await("${PersianFormat.number(39.0)} بسته")
        rule.onAllNodesWithText("صف آفلاین:", substring = true).assertCountEquals(0)
        rule.click("اشخاص")
        rule.await("بدهکار: ${PersianFormat.toman(235000.0)}")
    }

    @Test fun newProductAndItsStockAdjustmentShowInInventory() {
        rule.demoLogin()
        rule.click("انبار")
        rule.click("+ افزودن کالا")
        type("نام کالا", "ماکارونی")
        type("قیمت فروش", "۵۰۰۰۰")
        type("موجودی اولیه", "۱۲")
        rule.click("ثبت کالا")
        rule.await("${PersianFormat.number(12.0)} عدد")
        // Takes the last adjust button, relying on the new product being listed last.
        rule.onAllNodesWithText("اصلاح").onLast().performClick()
        rule.await("اصلاح موجودی: ماکارونی")
        // Entering a negative change lowers stock: 12 − 2 = 10.
        type("تغییر موجودی (منفی برای کاهش)", "-۲")
        rule.click("اعمال")
        rule.await("${PersianFormat.number(10.0)} عدد")
    }

    @Test fun newPartyShowsInParties() {
        rule.demoLogin()
        rule.click("اشخاص")
        rule.click("+ شخص جدید")
        rule.click("تامین‌کننده")
        type("نام شخص", "رضا کریمی")
        type("موبایل", "09121112233")
        rule.click("ثبت شخص")
        rule.await("رضا کریمی")
        // The party's type and mobile number appear together on one line under the name.
        rule.await("تامین‌کننده · 09121112233")
    }
}
