/*
 * Carries one serializable snapshot of a shop dashboard: today's and this month's trading totals,
 * cash and debt balances, inventory value and stock counts, lists of low-stock items and upcoming
 * checks, and a fourteen-point trend series.
 */
package ir.alriria.hesab.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding a payload that omits any field still succeeds and
 * yields zero, an empty string or an empty list for it.
 */
@Serializable
data class DashboardSummaryDto(
    val today: String = "",
    val todaySales: Double = 0.0,
    val todayProfit: Double = 0.0,
    val todayExpenses: Double = 0.0,
    val todayInvoiceCount: Int = 0,
    val monthSales: Double = 0.0,
    val monthGrossProfit: Double = 0.0,
    val cashTotal: Double = 0.0,
    val receivables: Double = 0.0,
    val payables: Double = 0.0,
    val inventoryCostValue: Double = 0.0,
    val inventoryRetailValue: Double = 0.0,
    val skuCount: Int = 0,
    val lowStockCount: Int = 0,
    val lowStockItems: List<LowStockItemDto> = emptyList(),
    val upcomingChecksCount: Int = 0,
    val upcomingChecks: List<CheckDto> = emptyList(),
    val trend14d: List<TrendPointDto> = emptyList(),
)
