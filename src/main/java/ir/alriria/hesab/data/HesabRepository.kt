/*
 * Keeps the app's local state in SharedPreferences and exposes it as StateFlows: the login
 * session, the theme and accent choices, the last synced snapshot and an outbox of operations
 * recorded while offline. Setters update the flow first and then persist, and theme, accent and
 * snapshot changes also refresh the widgets. queueOfflineOp appends to the outbox, and
 * flushOutboxIfNeeded sends the whole outbox in one batch. syncNow pushes that outbox before
 * fetching a fresh snapshot, so the server gets local changes before the cache is replaced.
 */
package ir.alriria.hesab.data

import android.content.Context
import ir.alriria.hesab.widgets.HesabWidgetUpdater
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer

class HesabRepository(private val context: Context) {
    private val prefs = context.getSharedPreferences("radif_hesab_prefs", Context.MODE_PRIVATE)
    val api = HesabApi()

    /**
     * Starts from the cached snapshot, so observers have data before any network call.
     */
    private val _snapshot = MutableStateFlow(loadCachedSnapshot())
    val snapshot: StateFlow<SyncSnapshotDto> = _snapshot.asStateFlow()

    private val _darkTheme = MutableStateFlow(prefs.getBoolean("dark_theme", false))
    val darkTheme: StateFlow<Boolean> = _darkTheme.asStateFlow()

    private val _accentPreset = MutableStateFlow(prefs.getString("accent_preset", "zomorrod") ?: "zomorrod")
    val accentPreset: StateFlow<String> = _accentPreset.asStateFlow()

    /**
     * Seeded from the stored outbox so the pending badge survives restarts.
     */
    private val _pendingCount = MutableStateFlow(loadOutbox().size)
    val pendingCount: StateFlow<Int> = _pendingCount.asStateFlow()

    val token: String get() = prefs.getString("token", "") ?: ""
    val shopId: String get() = prefs.getString("shop_id", "") ?: ""
    fun getDisplayName(): String = prefs.getString("display_name", "کاربر ردیف حساب") ?: "کاربر ردیف حساب"
    fun isLoggedIn(): Boolean = token.isNotBlank()

    fun saveSession(auth: AuthResponse) {
        prefs.edit()
            .putString("token", auth.token)
            .putString("shop_id", auth.currentShop?.id ?: "")
            .putString("display_name", auth.user.displayName)
            .apply()
    }

    /**
     * Only the credentials are removed; the display name, cached snapshot, outbox and theme stay
     * stored.
     */
    fun logout() {
        prefs.edit()
            .remove("token")
            .remove("shop_id")
            .apply()
    }

    fun setDarkTheme(dark: Boolean) {
        _darkTheme.value = dark
        prefs.edit().putBoolean("dark_theme", dark).apply()
        // apply() updates the in-memory preferences at once, so widgets re-reading them see the
        // new value.
        HesabWidgetUpdater.refreshAll(context)
    }

    fun setAccentPreset(preset: String) {
        _accentPreset.value = preset
        prefs.edit().putString("accent_preset", preset).apply()
        HesabWidgetUpdater.refreshAll(context)
    }

    private fun loadCachedSnapshot(): SyncSnapshotDto {
        val raw = prefs.getString("cached_snapshot", null) ?: return SyncSnapshotDto()
        // Corrupt or incompatible cached JSON falls back to an empty snapshot instead of throwing.
        return runCatching { api.json.decodeFromString(SyncSnapshotDto.serializer(), raw) }.getOrDefault(SyncSnapshotDto())
    }

    private fun saveCachedSnapshot(data: SyncSnapshotDto) {
        _snapshot.value = data
        prefs.edit().putString("cached_snapshot", api.json.encodeToString(SyncSnapshotDto.serializer(), data)).apply()
        HesabWidgetUpdater.refreshAll(context)
    }

    private fun loadOutbox(): List<OfflinePendingOp> {
        val raw = prefs.getString("offline_outbox", null) ?: return emptyList()
        return runCatching {
            api.json.decodeFromString(ListSerializer(OfflinePendingOp.serializer()), raw)
        }.getOrDefault(emptyList())
    }

    private fun saveOutbox(ops: List<OfflinePendingOp>) {
        _pendingCount.value = ops.size
        prefs.edit()
            .putString("offline_outbox", api.json.encodeToString(ListSerializer(OfflinePendingOp.serializer()), ops))
            .apply()
    }

    fun queueOfflineOp(type: String, payloadJson: String) {
        val ops = loadOutbox().toMutableList()
        ops.add(
            OfflinePendingOp(
                opId = "op_" + UUID.randomUUID().toString().replace("-", "").take(16),
                type = type,
                payloadJson = payloadJson,
                System.currentTimeMillis()
            )
        )
        saveOutbox(ops)
    }

    suspend fun flushOutboxIfNeeded() {
        if (token.isBlank()) return
        val ops = loadOutbox()
        if (ops.isEmpty()) return
        // payloadJson is already JSON and is embedded as-is
        val opsJson = ops.joinToString(",") {
            """{"opId":"${it.opId}","type":"${it.type}","payload":${it.payloadJson}}"""
        }
        // For one op the body reads
        // {"clientId":"android","ops":[{"opId":…,"type":…,"payload":{…}}]}.
        val body = """{"clientId":"android","ops":[$opsJson]}"""
        val result = api.requestRaw("POST", "/api/v1/sync/push", body, token, shopId)
        // The sent ops are dropped only after a successful push, and ops queued meanwhile stay. A
        // failed request leaves every op stored, so the whole batch is resent on the next flush.
        if (result.isSuccess) {
            // The outbox is re-read rather than reusing ops, because ops queued during the suspend
            // would otherwise be overwritten.
            saveOutbox(loadOutbox().filter { op -> ops.none { it.opId == op.opId } })
        }
    }

    suspend fun syncNow(): Result<SyncSnapshotDto> {
        if (token.isBlank()) return Result.failure(Exception("لطفاً وارد حساب خود شوید"))
        // The flush outcome is ignored, so a failed push still lets the snapshot fetch proceed.
        flushOutboxIfNeeded()
        val result = api.fetchSnapshot(token, shopId)
        // On failure the old cached snapshot stays in place and the failure is returned to the
        // caller.
        result.onSuccess { saveCachedSnapshot(it) }
        return result
    }
}
