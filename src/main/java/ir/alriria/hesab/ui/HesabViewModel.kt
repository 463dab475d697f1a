/*
 * ViewModel that backs the app's screens. It passes the repository's snapshot, theme, accent and
 * pending-count flows through unchanged, and keeps its own flows for login state, the loading
 * flag, a one-shot message, the sell cart, the chosen party and the last receipt. Each server
 * action launches in viewModelScope and follows the same steps: set loading, call repo.api, then
 * on success post a message and run repo.syncNow, and finally clear loading. Checkout totals the
 * cart and sends an invoice. If that call fails, it serialises the sale to JSON and queues it
 * through repo.queueOfflineOp. Cart edits run synchronously and always assign a new list, so the
 * StateFlow emits.
 */
package ir.alriria.hesab.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import ir.alriria.hesab.data.CartLine
import ir.alriria.hesab.data.HesabRepository
import ir.alriria.hesab.data.PartyDto
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.data.ProductDto
import ir.alriria.hesab.data.SyncSnapshotDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

class HesabViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the application context rather than an activity context, so the repository can
     * outlive any single screen.
     */
    val repo = HesabRepository(application.applicationContext)

    val snapshot: StateFlow<SyncSnapshotDto> = repo.snapshot
    val darkTheme: StateFlow<Boolean> = repo.darkTheme
    val accentPreset: StateFlow<String> = repo.accentPreset
    val pendingCount: StateFlow<Int> = repo.pendingCount

    /**
     * Read once at construction from the stored session. After that it only changes through the
     * login, register, demo-login and logout methods below.
     */
    private val _isLoggedIn = MutableStateFlow(repo.isLoggedIn())
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * A null value means there is nothing to show. The UI is expected to call clearMessage after
     * showing a message so that it does not appear twice.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // Active cart in sell screen
    private val _cart = MutableStateFlow<List<CartLine>>(emptyList())
    val cart: StateFlow<List<CartLine>> = _cart.asStateFlow()

    private val _selectedParty = MutableStateFlow<PartyDto?>(null)
    val selectedParty: StateFlow<PartyDto?> = _selectedParty.asStateFlow()

    // Receipt text of the last completed sale
    private val _lastReceiptText = MutableStateFlow<String?>(null)
    val lastReceiptText: StateFlow<String?> = _lastReceiptText.asStateFlow()

    init {
        // A session restored from storage triggers an immediate sync, so the snapshot is refreshed
        // without a manual pull.
        if (_isLoggedIn.value) {
            refresh()
        }
    }

    fun clearMessage() { _message.value = null }
    fun clearReceipt() { _lastReceiptText.value = null }

    // --- AUTHENTICATION ---

    fun demoLogin() = viewModelScope.launch {
        _loading.value = true
        // The session is saved before isLoggedIn flips and before syncNow, so the stored session
        // exists when the sync runs. The sync result is ignored, so a failed sync still reports a
        // successful login.
        repo.api.demoLogin().onSuccess { data ->
            repo.saveSession(data)
            _isLoggedIn.value = true
            repo.syncNow()
            _message.value = "به فروشگاه نمونه ردیف حساب خوش آمدید!"
        }.onFailure { e ->
            _message.value = e.message ?: "خطا در ورود دمو"
        }
        _loading.value = false
    }

    fun login(identifier: String, password: String, viaRadifId: Boolean) = viewModelScope.launch {
        _loading.value = true
        // The flag only chooses which endpoint checks the credentials. Both paths handle the
        // result the same way.
        val res = if (viaRadifId) repo.api.radifLogin(identifier, password) else repo.api.login(identifier, password)
        res.onSuccess { data ->
            repo.saveSession(data)
            _isLoggedIn.value = true
            repo.syncNow()
            _message.value = if (viaRadifId) "با حساب ردیف وارد شدید!" else "خوش آمدید!"
        }.onFailure { e ->
            _message.value = e.message ?: "خطا در ورود"
        }
        _loading.value = false
    }

    fun register(name: String, shopName: String, phone: String, password: String) = viewModelScope.launch {
        _loading.value = true
        repo.api.register(name, shopName, phone, password).onSuccess { data ->
            repo.saveSession(data)
            _isLoggedIn.value = true
            repo.syncNow()
            _message.value = "فروشگاه شما با موفقیت ساخته شد!"
        }.onFailure { e ->
            _message.value = e.message ?: "خطا در ثبت\u200cنام"
        }
        _loading.value = false
    }

    fun logout() {
        // Runs synchronously with no loading state, because it is purely local.
        repo.logout()
        _isLoggedIn.value = false
        // The cart, party and receipt are emptied on logout so a later session does not start with
        // the previous one's.
        _cart.value = emptyList()
        _selectedParty.value = null
        _lastReceiptText.value = null
    }

    fun refresh() = viewModelScope.launch {
        _loading.value = true
        // Only a failure posts a message. A successful sync leaves any current message as it is.
        repo.syncNow().onFailure {
            _message.value = "حالت آفلاین فعال است · ${it.message.orEmpty()}"
        }
        _loading.value = false
    }

    // --- SELL CART OPERATIONS ---

    fun addToCart(product: ProductDto) {
        // The list is copied and reassigned instead of mutated in place. A StateFlow set to the
        // same list object would not emit.
        val list = _cart.value.toMutableList()
        val idx = list.indexOfFirst { it.product.id == product.id }
        if (idx >= 0) {
            // The same product is merged into one line. Scanning it twice gives one line with
            // quantity 2 and keeps that line's existing price.
            list[idx] = list[idx].copy(quantity = list[idx].quantity + 1)
        } else {
            // A new line starts at quantity 1, priced at the product's salePrice.
            list.add(CartLine(product, 1, product.salePrice))
        }
        _cart.value = list
    }

    fun updateCartQty(productId: String, delta: Int) {
        val list = _cart.value.toMutableList()
        val idx = list.indexOfFirst { it.product.id == productId }
        // An unknown productId leaves the cart untouched.
        if (idx < 0) return
        val newQty = list[idx].quantity + delta
        // The delta may be negative. A line at quantity 1 with delta -1 reaches 0 and is removed
        // rather than kept at zero.
        if (newQty <= 0) {
            list.removeAt(idx)
        } else {
            list[idx] = list[idx].copy(quantity = newQty)
        }
        _cart.value = list
    }

    fun selectParty(party: PartyDto?) {
        _selectedParty.value = party
    }

    fun checkoutCart(paymentMethod: String, discount: Double, isCredit: Boolean, cashboxId: String?) = viewModelScope.launch {
        val cartList = _cart.value
        // An empty cart returns before loading is set, so no spinner flashes.
        if (cartList.isEmpty()) return@launch

        val subtotal = cartList.sumOf { it.lineTotal }
        // The total is clamped at zero: a subtotal of 100000 with a discount of 120000 gives 0,
        // not -20000.
        val finalTotal = (subtotal - discount).coerceAtLeast(0.0)
        // A credit sale records nothing as paid, leaving the whole total owed.
        val paidAmount = if (isCredit) 0.0 else finalTotal
        val party = _selectedParty.value
        val partyName = party?.name ?: "مشتری حضوری"
        // Prefers the warehouse whose isDefault is 1, falls back to the first warehouse, and is
        // null when the snapshot has none.
        val warehouseId = snapshot.value.warehouses.find { it.isDefault == 1 }?.id ?: snapshot.value.warehouses.firstOrNull()?.id

        _loading.value = true
        val result = repo.api.createSaleInvoice(
            token = repo.token,
            shopId = repo.shopId,
            warehouseId = warehouseId,
            partyId = party?.id,
            partyName = partyName,
            items = cartList,
            paymentMethod = paymentMethod,
            paidAmount = paidAmount,
            discountAmount = discount,
            cashboxId = cashboxId
        )

        // cartList was captured before the request, so the receipt still lists the sold items
        // after _cart is emptied below.
        result.onSuccess {
            // Build the receipt text
            val receipt = PersianFormat.buildReceiptText(
                shopName = snapshot.value.shop.name,
                statusText = "ثبت شد",
                partyName = partyName,
                cartItems = cartList,
                finalTotal = finalTotal,
                footer = snapshot.value.shop.receiptFooter
            )
            _lastReceiptText.value = receipt
            _cart.value = emptyList()
            _selectedParty.value = null
            _message.value = "فاکتور فروش با موفقیت ثبت و از انبار کسر شد"
            // The sync result is not checked. The sale already counts as recorded at this point.
            repo.syncNow() // Reload data from the server
        }.onFailure { _ ->
            // Queue the invoice for a later sync when the request fails
            val opJson = "{\"kind\":\"sale\",\"source\":\"android\",\"partyName\":${JSONObject.quote(partyName)}${party?.id?.takeIf { it.isNotBlank() }?.let { ",\"partyId\":${JSONObject.quote(it)}" } ?: ""}${warehouseId?.takeIf { it.isNotBlank() }?.let { ",\"warehouseId\":${JSONObject.quote(it)}" } ?: ""},\"discountAmount\":$discount,\"items\":[${cartList.joinToString(",") { line ->
                "{\"productId\":\"${line.product.id}\",\"productName\":${JSONObject.quote(line.product.name)},\"quantity\":${line.quantity},\"unitPrice\":${line.customPrice}}"
            }}],\"payments\":${if (paidAmount > 0) "[{\"method\":\"$paymentMethod\",\"amount\":$paidAmount${cashboxId?.takeIf { it.isNotBlank() }?.let { ",\"cashboxId\":${JSONObject.quote(it)}" } ?: ""}}]" else "[]"}}"
            // Any failure of the request, not only a network error, lands here. The hand-built
            // JSON quotes names and IDs with JSONObject.quote and leaves out partyId, warehouseId
            // and cashboxId when they are null or blank. payments is an empty array when
            // paidAmount is 0, which happens for a credit sale or a zero total. Otherwise it holds
            // one entry with the method and the amount.
            repo.queueOfflineOp("create_invoice", opJson)
            // Only the cart is cleared on this path. The selected party stays, and no receipt is
            // produced.
            _cart.value = emptyList()
            _message.value = "اتصال برقرار نیست؛ فاکتور در صف آفلاین ذخیره شد و به محض اتصال همگام می\u200cشود."
        }
        // Runs after either branch, so loading never stays stuck on after a checkout.
        _loading.value = false
    }

    // --- DATA MUTATION OPERATIONS ---

    fun addProduct(
        name: String, sku: String, barcode: String, buy: Double, sell: Double,
        qty: Double, minStock: Double, unit: String
    ) = viewModelScope.launch {
        _loading.value = true
        // On failure the message is the exception's message. If that is null, no message is shown.
        repo.api.createProduct(repo.token, repo.shopId, name, sku, barcode, buy, sell, qty, minStock, unit)
            .onSuccess { _message.value = "کالا با موفقیت ثبت شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }

    /**
     * kind, qty and note go through unvalidated. Their meaning is left to the API call.
     */
    fun adjustStock(productId: String, kind: String, qty: Double, note: String) = viewModelScope.launch {
        _loading.value = true
        repo.api.adjustStock(repo.token, repo.shopId, productId, kind, qty, note)
            .onSuccess { _message.value = "موجودی انبار بروزرسانی شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }

    fun addExpense(title: String, category: String, amount: Double, method: String, cashboxId: String?) = viewModelScope.launch {
        _loading.value = true
        // cashboxId may be null and is passed as given.
        repo.api.createExpense(repo.token, repo.shopId, title, category, amount, method, cashboxId)
            .onSuccess { _message.value = "هزینه ثبت شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }

    fun addParty(kind: String, name: String, mobile: String) = viewModelScope.launch {
        _loading.value = true
        repo.api.createParty(repo.token, repo.shopId, kind, name, mobile)
            .onSuccess { _message.value = "شخص جدید اضافه شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }

    fun addCheck(direction: String, partyName: String, sayadiId: String, bankName: String, amount: Double, dueDate: String) = viewModelScope.launch {
        _loading.value = true
        repo.api.createCheck(repo.token, repo.shopId, direction, partyName, sayadiId, bankName, amount, dueDate)
            .onSuccess { _message.value = "چک صیادی ثبت شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }

    /**
     * Like the other mutations, a success is followed by a full sync, so the check list reflects
     * the new status.
     */
    fun updateCheckStatus(checkId: String, status: String) = viewModelScope.launch {
        _loading.value = true
        repo.api.updateCheckStatus(repo.token, repo.shopId, checkId, status)
            .onSuccess { _message.value = "وضعیت چک بروزرسانی شد"; repo.syncNow() }
            .onFailure { _message.value = it.message }
        _loading.value = false
    }
}
