/*
 * Draws a data-free widget of four shortcut buttons, each opening MainActivity on a given tab. Two
 * of them also pass a quick action, such as new_expense under the more tab. It has no refresh
 * button and no onReceive handling, so it is redrawn only by onUpdate or by
 * HesabWidgetUpdater.refreshAll.
 */
package ir.alriria.hesab.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import ir.alriria.hesab.R

class QuickActionsWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) render(context, appWidgetManager, id)
    }

    companion object {
        fun render(context: Context, mgr: AppWidgetManager, widgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_quick_actions)

            // Codes 201 to 204 are distinct so that each button keeps its own tab and quick action
            // extras.
            views.setOnClickPendingIntent(
                R.id.wq_pos,
                HesabWidgetUpdater.pendingOpenApp(context, 201, "pos"),
            )
            views.setOnClickPendingIntent(
                R.id.wq_expense,
                HesabWidgetUpdater.pendingOpenApp(context, 202, "more", "new_expense"),
            )
            views.setOnClickPendingIntent(
                R.id.wq_inventory,
                HesabWidgetUpdater.pendingOpenApp(context, 203, "inventory"),
            )
            views.setOnClickPendingIntent(
                R.id.wq_checks,
                HesabWidgetUpdater.pendingOpenApp(context, 204, "more", "checks"),
            )

            mgr.updateAppWidget(widgetId, views)
        }
    }
}
