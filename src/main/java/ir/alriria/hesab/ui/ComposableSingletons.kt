/*
 * Holds ready-made Compose lambdas for button content, dialog titles, field labels, tab labels and
 * list items, each built once when the object is first accessed and run only when a composable
 * calls it. Because each is one stored lambda, every caller shares the same instance instead of
 * creating a new one on each recomposition. The receiver type decides where each fits. RowScope
 * values go into row-based slots such as Button content, ColumnScope into Card content,
 * LazyItemScope into a lazy list item, and receiver-less ones into plain title or label slots.
 * connectionsCard is the only value that nests another one.
 */
package ir.alriria.hesab.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddToHomeScreen
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    /**
     * The icon has a null contentDescription, so accessibility services read only the Text. The
     * 6dp spacer sets the gap between icon and label; the same layout recurs in the other icon
     * buttons below.
     */
    internal val newCheckButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("ثبت چک صیادی جدید")
    }

    /**
     * The RowScope receiver lets this be passed straight as a button's content slot; it holds text
     * only, with no icon.
     */
    internal val saveExpenseButtonText: @Composable RowScope.() -> Unit = {
        Text("ثبت هزینه")
    }

    /**
     * Having no receiver, this fits any slot typed as a plain composable lambda, such as a dialog
     * title.
     */
    internal val expenseDialogTitle: @Composable () -> Unit = {
        Text("ثبت هزینه فروشگاه")
    }

    /**
     * connectionsCard uses this as its card body, so layout or text changes here show up inside
     * that card.
     */
    internal val connectionsCardBody: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // titleMedium marks this line as the heading of the card body.
            Text(
                text = "اتصال به اکوسیستم دفترک و ووکامرس",
                style = MaterialTheme.typography.titleMedium
            )
            // onSurfaceVariant gives this explanatory text a muted color next to the heading.
            Text(
                text = "برای ساخت کلید API افزونه وردپرس و توکن پلاگین هوش مصنوعی «نقطه»، از پنل وب app.example بخش اتصال‌ها اقدام کنید.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The primary color sets the server line apart from the muted description above it.
            Text(
                text = "سرور متصل: https://app.example",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * The two Text calls are emitted directly into the list item with no wrapping Column, so their
     * arrangement is left to the lazy list.
     */
    internal val widgetsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "ویجت‌های صفحه اصلی اندروید", style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = "ویجت‌های دفترک را روی صفحه اصلی گوشی بگذارید تا فروش امروز، سود خالص، هشدار کسری انبار و چک‌ها همیشه جلوی چشمتان باشد.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * This uses the same icon, spacer and text layout as newCheckButtonContent, differing only in
     * its label.
     */
    internal val newExpenseButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("ثبت هزینه جدید فروشگاه")
    }

    /**
     * The content is read inside the lambda body at composition time, not when the object
     * initializes, so declaration order against connectionsCardBody does not matter.
     */
    internal val connectionsCard: @Composable LazyItemScope.() -> Unit = {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            content = connectionsCardBody
        )
    }

    /**
     * This only renders label text. It does not limit or check what is typed into the field that
     * shows it.
     */
    internal val sayadiIdLabel: @Composable () -> Unit = {
        Text("شناسه ۱۶ رقمی صیادی")
    }

    internal val checkDialogTitle: @Composable () -> Unit = {
        Text("ثبت چک صیادی")
    }

    internal val widgetsTabLabel: @Composable () -> Unit = {
        Text("ویجت‌ها")
    }

    internal val expensesTabLabel: @Composable () -> Unit = {
        Text("هزینه‌ها")
    }

    /**
     * The 18dp size shrinks the icon below Icon's default 24dp.
     */
    internal val pinWidgetButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.AddToHomeScreen, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("افزودن به صفحه اصلی گوشی")
    }

    /**
     * The format in the label is display text only; nothing here parses or checks the date.
     */
    internal val dueDateLabel: @Composable () -> Unit = {
        Text("تاریخ سررسید (YYYY-MM-DD)")
    }

    /**
     * issuedCheckLabel and receivedCheckLabel are separate lambdas, so each can be placed in its
     * own slot.
     */
    internal val issuedCheckLabel: @Composable () -> Unit = {
        Text("پرداختی")
    }

    internal val receivedCheckLabel: @Composable () -> Unit = {
        Text("دریافتی")
    }

    /**
     * Its text matches checkCancelButtonText, but the two are separate properties, so editing one
     * leaves the other unchanged.
     */
    internal val expenseCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    internal val expenseAmountLabel: @Composable () -> Unit = {
        Text("مبلغ (تومان)")
    }

    internal val expenseDescriptionLabel: @Composable () -> Unit = {
        Text("شرح هزینه (مثلاً پیک / برق)")
    }

    internal val checkPartyLabel: @Composable () -> Unit = {
        Text("نام شخص / شرکت")
    }

    internal val expenseCategoryLabel: @Composable () -> Unit = {
        Text("دسته‌بندی")
    }

    /**
     * Its text matches expenseAmountLabel, but it is a separate property and changes
     * independently.
     */
    internal val checkAmountLabel: @Composable () -> Unit = {
        Text("مبلغ (تومان)")
    }

    internal val bankLabel: @Composable () -> Unit = {
        Text("بانک")
    }

    internal val checksTabLabel: @Composable () -> Unit = {
        Text("چک صیادی")
    }

    internal val settingsTabLabel: @Composable () -> Unit = {
        Text("تنظیمات")
    }

    internal val saveCheckButtonText: @Composable RowScope.() -> Unit = {
        Text("ثبت چک")
    }

    /**
     * checkBouncedButtonText and checkPassedButtonText are text-only RowScope lambdas meant for
     * button content slots.
     */
    internal val checkBouncedButtonText: @Composable RowScope.() -> Unit = {
        Text("برگشت خورد")
    }

    internal val checkPassedButtonText: @Composable RowScope.() -> Unit = {
        Text("پاس شد")
    }

    internal val checkCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    /**
     * This follows the same icon-spacer-text layout as the other icon buttons, at the default icon
     * size.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Logout, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("خروج از حساب")
    }
}
