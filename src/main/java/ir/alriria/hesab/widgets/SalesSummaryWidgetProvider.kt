/*
 * Draws the daily sales summary widget from the cached snapshot, following the same flow as the
 * alerts widget. onUpdate renders each id from one loaded snapshot. The refresh button's broadcast
 * triggers a sync, followed by a redraw of every widget.
 */
package ir.alriria.hesab.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import ir.alriria.hesab.R
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.data.SyncSnapshotDto

class SalesSummaryWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val snap = HesabWidgetUpdater.loadSnapshot(context)
        for (id in appWidgetIds) render(context, appWidgetManager, id, snap)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == HesabWidgetUpdater.ACTION_REFRESH_WIDGETS) {
            HesabWidgetUpdater.syncAndRefreshAsync(context)
        }
    }

    companion object {
        fun render(context: Context, mgr: AppWidgetManager, widgetId: Int, snap: SyncSnapshotDto) {
            val views = RemoteViews(context.packageName, R.layout.widget_sales_summary)
            val s = snap.summary

            // A blank or whitespace-only shop name shows the fixed app title instead.
            val shopName = snap.shop.name.ifBlank { "ردیف حساب" }
            views.setTextViewText(R.id.w_shop_name, shopName)
            views.setTextViewText(R.id.w_today_sales, PersianFormat.toman(s.todaySales, false))
            views.setTextViewText(R.id.w_today_profit, PersianFormat.toman(s.todayProfit, false))
            views.setTextViewText(R.id.w_cash_total, "صندوق: ${PersianFormat.shortToman(s.cashTotal)}")
            views.setTextViewText(R.id.w_inv_count, "${PersianFormat.number(s.todayInvoiceCount)} فاکتور امروز")

            // Tapping the widget as a whole opens the dashboard, while the point-of-sale button
            // inside it has its own target. Codes 101 and 102 keep the two PendingIntents from
            // replacing each other's extras.
            views.setOnClickPendingIntent(
                R.id.w_root,
                HesabWidgetUpdater.pendingOpenApp(context, 101, "dashboard"),
            )
            views.setOnClickPendingIntent(
                R.id.w_btn_pos,
                HesabWidgetUpdater.pendingOpenApp(context, 102, "pos"),
            )
            // The refresh intent is addressed to this class, so this provider's onReceive handles
            // the tap.
            views.setOnClickPendingIntent(
                R.id.w_btn_refresh,
                HesabWidgetUpdater.pendingRefresh(context, SalesSummaryWidgetProvider::class.java),
            )

            mgr.updateAppWidget(widgetId, views)
        }
    }
}
