/*
 * Turns a per-product content-type function into an index lookup on items; an index outside items
 * throws.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.ProductDto

class InventoryItemContentTypeAt(private val contentType: (ProductDto) -> Any?, private val items: List<ProductDto>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
