/*
 * Adapts a per-invoice content-type function into a lookup by position in a fixed invoice list.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.InvoiceDto

class InvoiceContentTypeIndex(
    private val contentType: (InvoiceDto) -> Any?,
    private val items: List<InvoiceDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
