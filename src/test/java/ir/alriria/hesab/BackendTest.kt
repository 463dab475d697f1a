/*
 * Calls HesabApi and HesabRepository directly against the backend that TestBackend serves. The
 * tests check that registration and login work, and that a sale's effects appear in the next
 * snapshot. They also check that queued offline operations are pushed and cleared, and that an
 * operation queued while a push is still waiting for its answer is kept. The last test swaps in a
 * raw ServerSocket to control exactly when that answer arrives.
 */
package ir.alriria.hesab

import androidx.test.core.app.ApplicationProvider
import ir.alriria.hesab.data.CartLine
import ir.alriria.hesab.data.HesabApi
import ir.alriria.hesab.data.HesabRepository
import ir.alriria.hesab.data.SyncSnapshotDto
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HesabApi and HesabRepository against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * also { TestBackend } initializes that object as soon as the api field is created, before any
     * test body runs.
     */
    private val api = HesabApi().also { TestBackend }
    /**
     * The number is "0912" followed by up to seven digits of nanoTime, so each run registers a new
     * phone. For example, a remainder of 1234567 gives 09121234567, and a remainder of 42 gives
     * 091242.
     */
    private val phone = "0912" + System.nanoTime() % 10_000_000

    /**
     * currentShop!! fails the test if registration returns no shop. Logging in again must return
     * that same shop, and a made-up token must make fetchSnapshot fail.
     */
    @Test fun registerThenLoginAndAWrongPasswordsMessage() = runBlocking {
        val shop = api.register("سارا", "لوازم سارا", phone, "pw1").getOrThrow().currentShop!!
        val auth = api.login(phone, "pw1").getOrThrow()
        assertEquals(shop.id, auth.currentShop?.id)
        assertEquals("سارا", auth.user.displayName)
        assertEquals("نام کاربری یا رمز عبور اشتباه است", api.login(phone, "bad").exceptionOrNull()?.message)
        assertTrue(api.fetchSnapshot("no-such-token", shop.id).isFailure)
    }

    /**
     * With a sale price of 50,000: the first invoice sells 2 with a 1,000 discount and pays 99,000
     * into the first cashbox. The second sells 1 with nothing paid and no warehouse or cashbox. So
     * stock drops by 3, cash rises 99,000, the customer's balance rises by the unpaid 50,000,
     * today's sales reach 149,000 over 2 invoices, and the snapshot must list exactly 2 invoices.
     */
    @Test fun saleLowersStockAddsCashAndShowsInTheSummary() = runBlocking {
        val auth = api.demoLogin().getOrThrow()
        val shopId = auth.currentShop!!.id
        val before = api.fetchSnapshot(auth.token, shopId).getOrThrow()
        val tea = before.products.first { it.totalStock > 5 }
        val customer = before.parties.first { it.kind == "customer" }
        api.createSaleInvoice(auth.token, shopId, before.warehouses.first().id, customer.id, customer.name,
            listOf(CartLine(tea, 2)), "cash", 2 * tea.salePrice - 1000, 1000.0, before.cashboxes.first().id).getOrThrow()
        api.createSaleInvoice(auth.token, shopId, null, customer.id, customer.name,
            listOf(CartLine(tea, 1)), "cash", 0.0, 0.0, null).getOrThrow()
        val after = api.fetchSnapshot(auth.token, shopId).getOrThrow()
        assertEquals(tea.totalStock - 3, after.products.first { it.id == tea.id }.totalStock, 0.0)
        assertEquals(before.summary.cashTotal + 2 * tea.salePrice - 1000, after.summary.cashTotal, 0.001)
        assertEquals(customer.balance + tea.salePrice, after.parties.first { it.id == customer.id }.balance, 0.001)
        assertEquals(3 * tea.salePrice - 1000, after.summary.todaySales, 0.001)
        assertEquals(2, after.summary.todayInvoiceCount)
        assertEquals(2, after.invoices.size)
    }

    /**
     * One invoice for a single unit is queued raw, so pendingCount becomes 1. After syncNow and
     * flushOutboxIfNeeded the queue must be empty and the product's stock one lower. The second
     * half relies on the demo shop already having a check whose status starts as pending.
     */
    @Test fun offlineOpIsPushedOnceAndCheckStatusChangesOverPatch() = runBlocking {
        val repo = HesabRepository(ApplicationProvider.getApplicationContext())
        repo.saveSession(api.demoLogin().getOrThrow())
        val before = repo.syncNow().getOrThrow()
        val p = before.products.first()
        repo.queueOfflineOp("create_invoice",
            """{"kind":"sale","partyName":"x","discountAmount":0.0,"items":[{"productId":"${p.id}","productName":"n","quantity":1,"unitPrice":10.0}],"payments":[]}""")
        assertEquals(1, repo.pendingCount.value)
        repo.syncNow().getOrThrow()
        repo.flushOutboxIfNeeded()
        val after: SyncSnapshotDto = repo.syncNow().getOrThrow()
        assertEquals(0, repo.pendingCount.value)
        assertEquals(p.totalStock - 1, after.products.first { it.id == p.id }.totalStock, 0.0)

        val check = after.checks.first()
        assertEquals("pending", check.status)
        repo.api.updateCheckStatus(repo.token, repo.shopId, check.id, "passed").getOrThrow()
        assertEquals("passed", repo.syncNow().getOrThrow().checks.first { it.id == check.id }.status)
    }

    /**
     * The socket reads request headers up to the blank line, keeping Content-Length, and then
     * consumes that many body characters. Only then does it queue a second op and answer 200. The
     * push has therefore started before the second op exists, and the acknowledgement must clear
     * only the first op, leaving 1 pending.
     */
    @Test fun opQueuedWhileAPushAwaitsItsAnswerStaysQueued() = runBlocking {
        val repo = HesabRepository(ApplicationProvider.getApplicationContext())
        repo.saveSession(api.demoLogin().getOrThrow())
        repo.queueOfflineOp("create_invoice", "{}")
        // TestBackend is stopped so its port is free for the ServerSocket bound below. The finally
        // block starts it again even when the test fails, so the next test can reach it.
        TestBackend.stop()
        try {
            // This socket answers the push in the backend's place, once the second op is queued.
            ServerSocket(URL(System.getProperty("hesab.api")).port).use { server ->
                val push = async(Dispatchers.IO) { repo.flushOutboxIfNeeded() }
                server.accept().use { socket ->
                    val request = socket.getInputStream().bufferedReader()
                    var length = 0
                    while (true) {
                        val header = request.readLine()
                        if (header.isEmpty()) break
                        if (header.startsWith("Content-Length:", ignoreCase = true)) length = header.substringAfter(':').trim().toInt()
                    }
                    repeat(length) { request.read() }
                    repo.queueOfflineOp("create_invoice", "{}")
                    // Connection: close and an exact Content-Length let the client read the "{}"
                    // body and finish without waiting for more.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".toByteArray())
                    push.await()
                }
            }
        } finally {
            TestBackend.start()
        }
        assertEquals(1, repo.pendingCount.value)
    }
}
