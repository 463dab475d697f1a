/*
 * Holds the shared plumbing for all three home screen widgets: it reads the cached snapshot from
 * shared preferences, builds the PendingIntents behind widget taps and re-renders every placed
 * widget. A refresh tap runs syncAndRefreshAsync. When a token is stored, it fetches a fresh
 * snapshot and writes it to the same cache key that loadSnapshot reads. It then calls refreshAll,
 * so the renders see the new data.
 */
package ir.alriria.hesab.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import ir.alriria.hesab.MainActivity
import ir.alriria.hesab.data.HesabApi
import ir.alriria.hesab.data.SyncSnapshotDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object HesabWidgetUpdater {
    const val ACTION_REFRESH_WIDGETS = "ir.alriria.hesab.ACTION_REFRESH_WIDGETS"
    const val EXTRA_TARGET_TAB = "target_tab"
    const val EXTRA_QUICK_ACTION = "quick_action"

    fun loadSnapshot(context: Context): SyncSnapshotDto {
        val prefs = context.getSharedPreferences("radif_hesab_prefs", Context.MODE_PRIVATE)
        // A missing cache and one that fails to decode both fall back to an empty SyncSnapshotDto,
        // so widgets still render with default values.
        val raw = prefs.getString("cached_snapshot", null) ?: return SyncSnapshotDto()
        return runCatching {
            HesabApi().json.decodeFromString(SyncSnapshotDto.serializer(), raw)
        }.getOrDefault(SyncSnapshotDto())
    }

    fun isDarkTheme(context: Context): Boolean {
        val prefs = context.getSharedPreferences("radif_hesab_prefs", Context.MODE_PRIVATE)
        return prefs.getBoolean("dark_theme", false)
    }

    fun pendingOpenApp(context: Context, requestCode: Int, tab: String, quickAction: String = ""): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it the
            // new intent instead of stacking another copy. NEW_TASK lets the launch start from
            // outside an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_TARGET_TAB, tab)
            // A blank quick action is left out entirely rather than sent as an empty extra.
            if (!quickAction.isBlank()) {
                putExtra(EXTRA_QUICK_ACTION, quickAction)
            }
        }
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun pendingRefresh(context: Context, providerClass: Class<*>): PendingIntent {
        val intent = Intent(context, providerClass).apply {
            action = ACTION_REFRESH_WIDGETS
        }
        // The request code is derived from the provider's class name, so each provider gets its
        // own refresh PendingIntent.
        return PendingIntent.getBroadcast(context, providerClass.simpleName.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun refreshAll(context: Context) {
        val mgr = AppWidgetManager.getInstance(context)
        // One snapshot is loaded and shared by both data widgets; the quick actions widget takes
        // none.
        val snap = loadSnapshot(context)

        mgr.getAppWidgetIds(ComponentName(context, SalesSummaryWidgetProvider::class.java)).forEach { id ->
            SalesSummaryWidgetProvider.render(context, mgr, id, snap)
        }
        mgr.getAppWidgetIds(ComponentName(context, QuickActionsWidgetProvider::class.java)).forEach { id ->
            QuickActionsWidgetProvider.render(context, mgr, id)
        }
        mgr.getAppWidgetIds(ComponentName(context, AlertsWidgetProvider::class.java)).forEach { id ->
            AlertsWidgetProvider.render(context, mgr, id, snap)
        }
    }

    fun syncAndRefreshAsync(context: Context) {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences("radif_hesab_prefs", Context.MODE_PRIVATE)
        // Without a token, no sync is attempted and the widgets are redrawn from whatever is
        // cached.
        val token = prefs.getString("token", "") ?: ""
        val shopId = prefs.getString("shop_id", "") ?: ""
        if (token.isBlank()) {
            refreshAll(appContext)
            return
        }

        // On a failed fetch the old cache is kept, but refreshAll still runs, so a refresh tap
        // always redraws. Because apply updates the in-memory preferences at once, refreshAll
        // reads the new snapshot.
        CoroutineScope(Dispatchers.IO).launch {
            val api = HesabApi()
            val result = api.fetchSnapshot(token, shopId)
            if (result.isSuccess) {
                val snapshot = result.getOrThrow()
                prefs.edit().putString("cached_snapshot", api.json.encodeToString(SyncSnapshotDto.serializer(), snapshot)).apply()
            }
            refreshAll(appContext)
        }
    }
}
