/*
 * Cart entry priced at the product's sale price unless overridden; total is quantity times that
 * price.
 */
package ir.alriria.hesab.data

data class CartLine(
    val product: ProductDto,
    val quantity: Int = 1,
    val customPrice: Double = product.salePrice
) {
    val lineTotal: Double get() = quantity * customPrice
}
