/*
 * Draws the low-stock and upcoming-check alerts widget from the cached sync snapshot. onUpdate
 * loads the snapshot once and reuses it for every id. The refresh button sends a broadcast back to
 * this class, and onReceive then starts HesabWidgetUpdater's network sync and full redraw. render
 * lives in the companion so refreshAll can call it without a provider instance.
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

class AlertsWidgetProvider : AppWidgetProvider() {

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
            val views = RemoteViews(context.packageName, R.layout.widget_alerts)
            val s = snap.summary

            // Counts come from the summary's own count fields, not from list sizes, so they need
            // not match the single item shown below.
            views.setTextViewText(R.id.wa_low_count, "${PersianFormat.number(s.lowStockCount)} کالا")
            views.setTextViewText(R.id.wa_check_count, "${PersianFormat.number(s.upcomingChecksCount)} چک")

            // Only the first low-stock item is shown; an empty list gives a fixed all-clear
            // message instead.
            val topLow = s.lowStockItems.firstOrNull()
            val lowText = if (topLow == null) "موجودی همه کالاها در وضعیت مناسب است"
            else "${topLow.name} (${PersianFormat.number(topLow.totalQty)} ${topLow.unit})"
            views.setTextViewText(R.id.wa_low_detail, lowText)

            val topCheck = s.upcomingChecks.firstOrNull()
            val checkText = if (topCheck == null) "چک نزدیک سررسیدی ثبت نشده است"
            else {
                // Any direction other than exactly "received", including an unknown value, gets
                // the paid label.
                val dir = if (topCheck.direction == "received") "دریافتی" else "پرداختی"
                "$dir · ${topCheck.partyName} · ${PersianFormat.shortToman(topCheck.amount)} (${PersianFormat.isoToJalali(topCheck.dueDate)})"
            }
            views.setTextViewText(R.id.wa_check_detail, checkText)

            // Distinct request codes 301 and 302 matter because PendingIntent matching ignores
            // extras. With one shared code, FLAG_UPDATE_CURRENT would let one box's tab overwrite
            // the other's.
            views.setOnClickPendingIntent(
                R.id.wa_low_box,
                HesabWidgetUpdater.pendingOpenApp(context, 301, "inventory"),
            )
            views.setOnClickPendingIntent(
                R.id.wa_check_box,
                HesabWidgetUpdater.pendingOpenApp(context, 302, "more", "checks"),
            )
            views.setOnClickPendingIntent(
                R.id.wa_btn_refresh,
                HesabWidgetUpdater.pendingRefresh(context, AlertsWidgetProvider::class.java),
            )

            mgr.updateAppWidget(widgetId, views)
        }
    }
}
