/*
 * Turns a per-product key function into an index lookup by applying key to items[index].
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.ProductDto

class InventoryItemKeyAt(private val key: (ProductDto) -> Any, private val items: List<ProductDto>) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
