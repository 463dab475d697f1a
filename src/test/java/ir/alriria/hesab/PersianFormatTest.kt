/*
 * Checks PersianFormat's money, number and Jalali date formatting, its receipt text, and how
 * lenient HesabApi's JSON setup is when a sync snapshot lacks keys. Each test calls the formatter
 * or decoder directly, with no backend or UI involved.
 */
package ir.alriria.hesab

import ir.alriria.hesab.data.CartLine
import ir.alriria.hesab.data.HesabApi
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.data.ProductDto
import ir.alriria.hesab.data.SyncSnapshotDto
import org.junit.Assert.assertEquals
import org.junit.Test

class PersianFormatTest {
    @Test fun amountsAndDigits() {
        // The .4 fraction is dropped, digits become Persian, thousands get the Arabic separator
        // and the unit is appended. Passing false leaves out the unit but keeps the minus sign.
        assertEquals("۱٬۲۵۰٬۰۰۰ تومان", PersianFormat.toman(1250000.4))
        assertEquals("-۵٬۰۰۰", PersianFormat.toman(-5000.0, false))
        // Millions keep one decimal with the Persian decimal mark. Thousands are whole. Values
        // under a thousand get no suffix.
        assertEquals("۱٫۵ میلیون", PersianFormat.shortToman(1_500_000.0))
        assertEquals("۲۵۰ هزار", PersianFormat.shortToman(250_000.0))
        assertEquals("۹۹۹", PersianFormat.shortToman(999.0))
        assertEquals("۴۲", PersianFormat.number(42))
        // A whole Double prints with no decimals, while 2.5 keeps its fraction.
        assertEquals("۱۲", PersianFormat.number(12.0))
        assertEquals("۲٫۵", PersianFormat.number(2.5))
    }

    /**
     * 2025-03-20 is the 30th of the last month of 1403, a leap year, and the next day starts 1404.
     * In 1404 the same Gregorian date falls on the 29th. Empty input stays empty, and an invalid
     * date like 2026-02-30 comes back unchanged rather than throwing.
     */
    @Test fun jalaliOnEachSideOfNowruz() {
        assertEquals("۱۴۰۵/۰۹/۲۵", PersianFormat.isoToJalali("2026-12-16"))
        assertEquals("۱۴۰۳/۱۲/۳۰", PersianFormat.isoToJalali("2025-03-20"))
        assertEquals("۱۴۰۴/۰۱/۰۱", PersianFormat.isoToJalali("2025-03-21"))
        assertEquals("۱۴۰۴/۱۲/۲۹", PersianFormat.isoToJalali("2026-03-20"))
        assertEquals("", PersianFormat.isoToJalali(""))
        assertEquals("2026-02-30", PersianFormat.isoToJalali("2026-02-30"))
    }

    @Test fun receiptListsEachLineAndTheTotal() {
        val tea = ProductDto(id = "1", name = "چای", salePrice = 12000.0)
        val rice = ProductDto(id = "2", name = "برنج", salePrice = 50000.0)
        // The total passed in (69,000) is less than the line sum (24,000 + 50,000 = 74,000). The
        // assertions show the receipt prints the given total rather than recomputing it.
        val text = PersianFormat.buildReceiptText("فروشگاه", "ثبت شد", "علی",
            listOf(CartLine(tea, 2), CartLine(rice, 1)), 69000.0, "سپاس")
        val lines = text.lines()
        assertEquals("فروشگاه", lines.first())
        assertEquals(1, lines.count { it == "چای: ۲ × ۱۲٬۰۰۰ تومان = ۲۴٬۰۰۰ تومان" })
        assertEquals(1, lines.count { it == "برنج: ۱ × ۵۰٬۰۰۰ تومان = ۵۰٬۰۰۰ تومان" })
        assertEquals(1, lines.count { it.contains("علی") })
        assertEquals(1, lines.count { it.contains("۶۹٬۰۰۰ تومان") })
        assertEquals("سپاس", lines.last())
    }

    @Test fun snapshotLackingOptionalKeysDecodes() {
        val raw = """{"invoices":[{"id":"i1","total":5000}],"payments":[{"id":"p1","kind":"owner_draw"}],"checks":[{}]}"""
        // Missing keys take the DTOs' defaults: an empty party name, zero amount, "pending" check
        // status and a default shop name. The integer 5000 decodes as a Double.
        val snap = HesabApi().json.decodeFromString(SyncSnapshotDto.serializer(), raw)
        assertEquals(5000.0, snap.invoices.single().total, 0.0)
        assertEquals("", snap.invoices.single().partyName)
        assertEquals("owner_draw", snap.payments.single().kind)
        assertEquals(0.0, snap.payments.single().amount, 0.0)
        assertEquals("pending", snap.checks.single().status)
        assertEquals("فروشگاه من", snap.shop.name)
    }
}
