/*
 * Sends JSON requests to the backend over HttpURLConnection and turns each reply into a Result.
 * Every endpoint method builds its body with string templates, quoting text through jsonString,
 * then passes it to requestRaw. requestRaw resolves the base URL on each call, adds the bearer
 * token and shop header, and turns non-2xx statuses into failures that carry the server's message.
 * Auth and snapshot calls decode the reply with the shared Json instance, while write calls return
 * the raw response text unparsed.
 */
package ir.alriria.hesab.data

import ir.alriria.hesab.BuildConfig
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * HTTP client for the backend API, built on plain HttpURLConnection.
 */
class HesabApi(private val baseUrlProvider: () -> String = {
    BuildConfig.API_BASE_URL
}) {
    // Shared by every decode here: unknown keys are skipped, and coerceInputValues replaces a null
    // or unknown enum value with the field's default when the field is non-nullable and has one.
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        encodeDefaults = true
    }

    suspend fun requestRaw(
        method: String,
        path: String,
        bodyJson: String? = null,
        token: String? = null,
        shopId: String? = null,
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // The provider is called on every request, so a changed base URL applies without a new
            // client; trimming the trailing slash avoids a double slash, since every path passed
            // in starts with "/".
            val base = baseUrlProvider().trimEnd('/')
            val url = URL("$base$path")
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 12000
                readTimeout = 18000
                setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
                if (!shopId.isNullOrBlank()) setRequestProperty("X-Shop-Id", shopId)
                // The body is written inside apply, so it is sent before responseCode is read;
                // doOutput has to be set before outputStream is requested.
                if (bodyJson != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    OutputStreamWriter(outputStream, Charsets.UTF_8).use { it.write(bodyJson) }
                }
            }
            val code = conn.responseCode
            // For error statuses HttpURLConnection throws from inputStream, so errorStream is read
            // instead; it can be null, and then the text falls back to "{}".
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "{}"
            conn.disconnect()
            if (code in 200..299) {
                Result.success(text)
            } else {
                // Prefer the server's "message" field; fall back to a generic error with the status code.
                val msg = runCatching {
                    // If the text is not a JSON object or has no "message" key, this yields null
                    // and the generic message with the status is used, e.g. a 500 reply gives text
                    // ending in "(500)".
                    json.decodeFromString(JsonObject.serializer(), text)["message"]?.jsonPrimitive?.content
                }.getOrNull() ?: "خطای ارتباط با سرور ($code)"
                Result.failure(Exception(msg))
            }
        } catch (e: Exception) {
            // Any exception, such as a malformed URL, a timeout or an unreachable host, becomes a
            // failure whose message adds the exception's text to a fixed prefix.
            Result.failure(Exception("عدم اتصال به سرور: ${e.localizedMessage ?: "خطای شبکه"}"))
        }
    }

    suspend fun demoLogin(): Result<AuthResponse> {
        // mapCatching turns a successful reply that does not decode into AuthResponse into a
        // failure, so callers only have to check the Result.
        return requestRaw("POST", "/api/v1/auth/demo", bodyJson = "{}").mapCatching {
            json.decodeFromString(AuthResponse.serializer(), it)
        }
    }

    suspend fun login(identifier: String, password: String): Result<AuthResponse> {
        // jsonString escapes each value, so an identifier like a"b is sent as "a\"b" and cannot
        // break the object.
        val body = """{"identifier":${identifier.jsonString()},"password":${password.jsonString()}}"""
        return requestRaw("POST", "/api/v1/auth/login", bodyJson = body).mapCatching {
            json.decodeFromString(AuthResponse.serializer(), it)
        }
    }

    // The body is the same as in login; only the endpoint differs.
    suspend fun radifLogin(identifier: String, password: String): Result<AuthResponse> {
        val body = """{"identifier":${identifier.jsonString()},"password":${password.jsonString()}}"""
        return requestRaw("POST", "/api/v1/auth/radif-login", bodyJson = body).mapCatching {
            json.decodeFromString(AuthResponse.serializer(), it)
        }
    }

    suspend fun register(displayName: String, shopName: String, phone: String, password: String): Result<AuthResponse> {
        val body = """{"displayName":${displayName.jsonString()},"shopName":${shopName.jsonString()},"phone":${phone.jsonString()},"password":${password.jsonString()}}"""
        return requestRaw("POST", "/api/v1/auth/register", bodyJson = body).mapCatching {
            json.decodeFromString(AuthResponse.serializer(), it)
        }
    }

    // GET with no body, so doOutput stays false and nothing is written before the response is
    // read.
    suspend fun fetchSnapshot(token: String?, shopId: String?): Result<SyncSnapshotDto> {
        return requestRaw("GET", "/api/v1/sync/snapshot", token = token, shopId = shopId).mapCatching {
            json.decodeFromString(SyncSnapshotDto.serializer(), it)
        }
    }

    suspend fun createSaleInvoice(
        token: String?,
        shopId: String?,
        warehouseId: String?,
        partyId: String?,
        partyName: String,
        items: List<CartLine>,
        paymentMethod: String,
        paidAmount: Double,
        discountAmount: Double,
        cashboxId: String?,
    ): Result<String> {
        // Each cart line becomes one item object, with quantity and customPrice put in unquoted as
        // numbers, joined by commas into the items array.
        val itemsJson = items.joinToString(",") { l ->
            val pid = l.product.id
            val name = l.product.name
            val qty = l.quantity
            val price = l.customPrice
            """{"productId":${pid.jsonString()},"productName":${name.jsonString()},"quantity":$qty,"unitPrice":$price}"""
        }
        // A payment entry is sent only when paidAmount is above zero. For example, 50000.0 with
        // method "cash" and no cashbox gives [{"method":"cash","amount":50000.0}], while zero
        // gives [].
        val paymentsJson = if (paidAmount > 0) {
            val method = paymentMethod.jsonString()
            // The fragment starts with a comma so it can follow amount directly; a null or blank
            // cashboxId leaves the key out.
            val cashbox = cashboxId?.takeIf { it.isNotBlank() }?.let { ""","cashboxId":${it.jsonString()}""" } ?: ""
            """[{"method":$method,"amount":$paidAmount$cashbox}]"""
        } else {
            "[]"
        }
        // Optional ids follow the same leading-comma pattern and are spliced in after partyName,
        // so blank ids are left out rather than sent as null.
        val partyJson = if (!partyId.isNullOrBlank()) ""","partyId":${partyId.jsonString()}""" else ""
        val whJson = if (!warehouseId.isNullOrBlank()) ""","warehouseId":${warehouseId.jsonString()}""" else ""
        // kind and source are fixed to "sale" and "android"; discountAmount is always sent, even
        // when it is zero.
        val body = """{"kind":"sale","source":"android","partyName":${partyName.jsonString()}$whJson$partyJson,"discountAmount":$discountAmount,"items":[$itemsJson],"payments":$paymentsJson}"""
        // On success the caller gets the server's response text as-is.
        return requestRaw("POST", "/api/v1/invoices", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun createProduct(token: String?, shopId: String?,
        name: String, sku: String, barcode: String, purchasePrice: Double, salePrice: Double,
        initialStock: Double, minStock: Double, unit: String
    ): Result<String> {
        // A blank barcode is sent as JSON null instead of an empty string; the other fields are
        // always present.
        val body = """{"name":${name.jsonString()},"sku":${sku.jsonString()},"barcode":${if (barcode.isBlank()) "null" else barcode.jsonString()},"purchasePrice":$purchasePrice,"salePrice":$salePrice,"initialStock":$initialStock,"minStock":$minStock,"unit":${unit.jsonString()}}"""
        return requestRaw("POST", "/api/v1/products", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun adjustStock(token: String?, shopId: String?,
        productId: String, kind: String, qty: Double, note: String
    ): Result<String> {
        // qty is sent as quantityDelta exactly as given, so its sign and the kind string are
        // passed through without checks.
        val body = """{"productId":${productId.jsonString()},"kind":${kind.jsonString()},"quantityDelta":$qty,"note":${note.jsonString()}}"""
        return requestRaw("POST", "/api/v1/inventory/adjust", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun createExpense(token: String?, shopId: String?,
        title: String, category: String, amount: Double, method: String, cashboxId: String?
    ): Result<String> {
        // Same cashbox fragment as in createSaleInvoice, placed after method.
        val cb = cashboxId?.takeIf { it.isNotBlank() }?.let { ""","cashboxId":${it.jsonString()}""" } ?: ""
        val body = """{"kind":"expense","title":${title.jsonString()},"category":${category.jsonString()},"amount":$amount,"method":${method.jsonString()}$cb}"""
        return requestRaw("POST", "/api/v1/payments", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun createParty(token: String?, shopId: String?, kind: String, name: String, mobile: String): Result<String> {
        val body = """{"kind":${kind.jsonString()},"name":${name.jsonString()},"mobile":${mobile.jsonString()}}"""
        return requestRaw("POST", "/api/v1/parties", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun createCheck(token: String?, shopId: String?,
        direction: String, partyName: String, sayadiId: String, bankName: String, amount: Double, dueDate: String
    ): Result<String> {
        val body = """{"direction":${direction.jsonString()},"partyName":${partyName.jsonString()},"sayadiId":${sayadiId.jsonString()},"bankName":${bankName.jsonString()},"amount":$amount,"dueDate":${dueDate.jsonString()}}"""
        return requestRaw("POST", "/api/v1/checks", bodyJson = body, token = token, shopId = shopId)
    }

    suspend fun updateCheckStatus(token: String?, shopId: String?, checkId: String, status: String): Result<String> {
        val body = """{"status":${status.jsonString()}}"""
        // checkId is placed in the path as given, and status is the only field in the body.
        return requestRaw("PATCH", "/api/v1/checks/$checkId/status", bodyJson = body, token = token, shopId = shopId)
    }

    // Quotes the value as a JSON string, escaping backslashes, quotes and control characters.
    private fun String.jsonString(): String = JsonPrimitive(this).toString()
}
