/*
 * Groups server time, shop details, a dashboard summary and lists of warehouses, categories,
 * products, parties, cashboxes, invoices, checks and payments into one serializable object.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional and fills a
 * missing key with zero, an empty list or a default-constructed DTO.
 */
@Serializable
data class SyncSnapshotDto(
    val serverTime: Long = 0,
    val shop: ShopDto = ShopDto(),
    val summary: DashboardSummaryDto = DashboardSummaryDto(),
    val warehouses: List<WarehouseDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val products: List<ProductDto> = emptyList(),
    val parties: List<PartyDto> = emptyList(),
    val cashboxes: List<CashboxDto> = emptyList(),
    val invoices: List<InvoiceDto> = emptyList(),
    val checks: List<CheckDto> = emptyList(),
    val payments: List<PaymentDto> = emptyList()
)
