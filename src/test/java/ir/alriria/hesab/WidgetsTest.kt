/*
 * Creates each home-screen widget through Robolectric's shadow AppWidgetManager and checks both
 * the drawn text and the MainActivity intent each tap starts. The repository logs in and syncs
 * against TestBackend. Sales go straight through HesabApi, which simulates activity from another
 * device, so a widget only changes after a sync or a refresh broadcast. Widget views stay alive
 * across a test, so later assertions see each redraw in the same view.
 */
package ir.alriria.hesab

import android.app.Application
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ir.alriria.hesab.data.CartLine
import ir.alriria.hesab.data.HesabApi
import ir.alriria.hesab.data.HesabRepository
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.widgets.AlertsWidgetProvider
import ir.alriria.hesab.widgets.QuickActionsWidgetProvider
import ir.alriria.hesab.widgets.SalesSummaryWidgetProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each widget, created through the host's AppWidgetManager, drawn from a snapshot synced with the stand-in. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val manager = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Referencing TestBackend runs its init first, which sets the API address and starts the
     * backend before any HesabApi call.
     */
    private val api = HesabApi().also { TestBackend }
    private val repo = HesabRepository(app)

    /**
     * The !! makes a missing view id fail the test at once.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Clicks a target and returns the extras of the activity it starts. */
    private fun View.open(id: Int): List<String?> {
        findViewById<View>(id)!!.performClick()
        // The shadow application records activities the widget's pending intent started. The two
        // extras say which tab to open and which action, if any, to start.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        return listOf(intent.getStringExtra("target_tab"), intent.getStringExtra("quick_action"))
    }

    /**
     * Sells the first product in the cached snapshot for cash, with a total of sale price ×
     * quantity. It bypasses the repository, so its snapshot stays stale until the next sync.
     */
    private fun sell(quantity: Int) = runBlocking {
        val product = repo.snapshot.value.products.first()
        api.createSaleInvoice(repo.token, repo.shopId, null, null, "x", listOf(CartLine(product, quantity)), "cash", product.salePrice * quantity, 0.0, null).getOrThrow()
    }

    /**
     * Polls every 50 ms for up to 20 seconds. Idling the main looper each round lets posted work,
     * such as the refresh broadcast's redraw, run on the test thread.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "the widget never redrew" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test fun salesSummaryShowsTodayAndRefreshRedraws() = runBlocking {
        repo.saveSession(api.demoLogin().getOrThrow())
        repo.syncNow().getOrThrow()
        sell(2)
        // The summary is taken from the sync after sell(2), so the expected values include that
        // sale and the invoice count is 1.
        val s = repo.syncNow().getOrThrow().summary
        val view = manager.getViewFor(manager.createWidget(SalesSummaryWidgetProvider::class.java, R.layout.widget_sales_summary))
        assertEquals("فروشگاه نمونه", view.text(R.id.w_shop_name))
        assertEquals(PersianFormat.toman(s.todaySales, false), view.text(R.id.w_today_sales))
        assertEquals(PersianFormat.toman(s.todayProfit, false), view.text(R.id.w_today_profit))
        assertEquals("صندوق: ${PersianFormat.shortToman(s.cashTotal)}", view.text(R.id.w_cash_total))
        assertEquals("۱ فاکتور امروز", view.text(R.id.w_inv_count))
        assertEquals(listOf("dashboard", null), view.open(R.id.w_root))
        assertEquals(listOf("pos", null), view.open(R.id.w_btn_pos))

        // The refresh button's broadcast syncs: a sale made elsewhere shows.
        sell(1)
        // Tapping refresh starts a background sync, so the redraw is awaited rather than asserted
        // immediately.
        view.findViewById<View>(R.id.w_btn_refresh)!!.performClick()
        waitFor { view.text(R.id.w_inv_count) == "۲ فاکتور امروز" }

        // A theme change redraws from the cache.
        app.getSharedPreferences("radif_hesab_prefs", 0).edit().putString("cached_snapshot", "{}").commit()
        repo.setDarkTheme(true)
        assertEquals("فروشگاه من", view.text(R.id.w_shop_name))
    }

    /**
     * Needs no login: these buttons only start MainActivity with fixed tab and action extras.
     */
    @Test fun quickActionsOpenTheirTabsAndDialogs() {
        val view = manager.getViewFor(manager.createWidget(QuickActionsWidgetProvider::class.java, R.layout.widget_quick_actions))
        assertEquals(listOf("pos", null), view.open(R.id.wq_pos))
        assertEquals(listOf("more", "new_expense"), view.open(R.id.wq_expense))
        assertEquals(listOf("inventory", null), view.open(R.id.wq_inventory))
        assertEquals(listOf("more", "checks"), view.open(R.id.wq_checks))
    }

    @Test fun alertsShowLowStockAndChecksOrTheAllClear() = runBlocking {
        val id = manager.createWidget(AlertsWidgetProvider::class.java, R.layout.widget_alerts)
        val view = manager.getViewFor(id)
        // Before any login there is no snapshot, so both rows show their all-clear messages.
        assertEquals("موجودی همه کالاها در وضعیت مناسب است", view.text(R.id.wa_low_detail))
        assertEquals("چک نزدیک سررسیدی ثبت نشده است", view.text(R.id.wa_check_detail))
        assertEquals(listOf("inventory", null), view.open(R.id.wa_low_box))
        assertEquals(listOf("more", "checks"), view.open(R.id.wa_check_box))

        repo.saveSession(api.demoLogin().getOrThrow())
        // After the sync the same view shows one low-stock product with its count and unit. It
        // also shows one upcoming check, as direction · party · short amount, with the due date in
        // Jalali form.
        val s = repo.syncNow().getOrThrow().summary
        val check = s.upcomingChecks.single()
        assertEquals("۱ کالا", view.text(R.id.wa_low_count))
        assertEquals("برنج ایرانی ۱۰ کیلویی (۳ کیسه)", view.text(R.id.wa_low_detail))
        assertEquals("۱ چک", view.text(R.id.wa_check_count))
        assertEquals("دریافتی · علی رضایی · ${PersianFormat.shortToman(check.amount)} (${PersianFormat.isoToJalali(check.dueDate)})",
            view.text(R.id.wa_check_detail))
    }
}
