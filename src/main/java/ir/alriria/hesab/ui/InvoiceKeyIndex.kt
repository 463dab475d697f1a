/*
 * Turns a per-invoice key function into a key lookup by list index.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.InvoiceDto

class InvoiceKeyIndex(
    private val key: (InvoiceDto) -> Any,
    private val items: List<InvoiceDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
