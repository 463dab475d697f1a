/*
 * A content-type function that returns null for every product, whatever its fields.
 */
package ir.alriria.hesab.ui

import ir.alriria.hesab.data.ProductDto

object InventoryItemsDefaultContentType : (ProductDto) -> Any? {

    override fun invoke(item: ProductDto): Any? = null
}
