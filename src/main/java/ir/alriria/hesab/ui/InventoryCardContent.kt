/*
 * Lays out one product's row inside a column scope. A weighted text column on the start side shows
 * the name, the SKU with the sale price, and the average cost. An end-aligned column beside it
 * holds a stock badge and an adjust button. isLow only switches the badge colours. Clicking the
 * button hands this product back through the shared adjustProduct state, and the card itself never
 * clears that state.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.data.ProductDto

// Card content for one inventory product row.
@Composable
internal fun ColumnScope.InventoryCardContent(dto: ProductDto, isLow: Boolean, adjustProduct: MutableState<ProductDto?>) {
            Row(modifier = Modifier.padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives this column the width left after the right column is measured,
                // so a long name gets shortened instead of pushing the badge out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // One line with an ellipsis keeps the name from growing the card's height.
                    Text(
                        dto.name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Both prices go through PersianFormat.toman, while the SKU is shown
                    // unformatted.
                    Text(
                        "کد: ${dto.sku} · فروش: ${PersianFormat.toman(dto.salePrice)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "خرید میانگین: ${PersianFormat.toman(dto.avgCost)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The danger colours replace the primary ones only when isLow is true, and the
                    // badge text stays the same in both cases.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = if (isLow) HesabSemantic.DangerSoft else MaterialTheme.colorScheme.primaryContainer
                    ) {
                        // The stock figure is dto.totalStock formatted by PersianFormat.number,
                        // then a space, then dto.unit.
                        Text(
                            "${PersianFormat.number(dto.totalStock)} ${dto.unit}",
                            modifier = Modifier.padding(
                                horizontal = 10.dp,
                                vertical = 4.dp
                            ),
                            color = if (isLow) HesabSemantic.Danger else MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Zero content padding keeps the button tight under the badge. A click
                    // overwrites any product already held in adjustProduct.
                    TextButton(
                        onClick = {
                            adjustProduct.value = dto
                        },
                        contentPadding = PaddingValues(0.dp)
                    ) { Text("اصلاح") }
                }
            }
    }
