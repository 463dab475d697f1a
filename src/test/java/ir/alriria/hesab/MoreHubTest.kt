/*
 * UI tests for the "بیشتر" tab. Each starts from a demo login with the tab open, then works one
 * section through taps and typed text. Results are checked on screen, in the HesabViewModel taken
 * from the activity, in a fresh HesabRepository that rereads stored preferences, or in the latest
 * Robolectric toast.
 */
package ir.alriria.hesab

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.ViewModelProvider
import ir.alriria.hesab.data.HesabRepository
import ir.alriria.hesab.data.PersianFormat
import ir.alriria.hesab.ui.HesabViewModel
import ir.alriria.hesab.ui.RADIF_ACCENTS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The "بیشتر" tab's sections: expenses, checks, settings and widgets, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MoreHubTest {
    @get:Rule val rule = mainActivityRule()
    /**
     * Each read asks ViewModelProvider for the activity's HesabViewModel, which returns the same
     * instance the screens use, so the tests see and change the app's own state.
     */
    private val vm get() = ViewModelProvider(rule.activity)[HesabViewModel::class.java]

    @Before fun openMoreTab() {
        rule.demoLogin()
        rule.click("بیشتر")
    }

    private fun fill(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)

    // The color a Text is laid out with, which MaterialTheme's color scheme sets.
    private fun textColor(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the layout the Text last used, which
        // carries the resolved style color.
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.first().layoutInput.style.color
    }

    /**
     * An expense saved without an amount must leave no trace on screen or in the snapshot. The
     * 200,000 is typed in Persian digits, and the dashboard's 4,800,000 is the demo cash of
     * 5,000,000 less this expense.
     */
    @Test fun expenseWithAmountLowersCashAndIsListedOneWithoutAmountRecordsNothing() {
        rule.click("هزینه")
        rule.click("+ ثبت هزینه جدید")
        fill("عنوان هزینه", "بدون مبلغ")
        rule.click("ثبت")
        rule.click("+ ثبت هزینه جدید")
        fill("عنوان هزینه", "قبض برق")
        fill("مبلغ (ریال)", "۲۰۰۰۰۰")
        rule.click("ثبت")
        rule.await("قبض برق")
        rule.onNodeWithText(PersianFormat.toman(200000.0)).assertExists()
        rule.onAllNodesWithText("بدون مبلغ").assertCountEquals(0)
        assertEquals(listOf("قبض برق"), vm.snapshot.value.payments.map { it.title })
        rule.click("داشبورد")
        rule.await(PersianFormat.toman(4800000.0))
    }

    @Test fun newCheckShowsAndPassingItChangesItsStatus() {
        rule.click("چک‌ها")
        rule.click("+ ثبت چک جدید")
        fill("طرف حساب", "حسن کریمی")
        fill("مبلغ با پیشوند ریال", "۷۰۰۰۰۰")
        rule.click("ثبت چک")
        rule.await("دریافتی · حسن کریمی")
        // This matches nodes whose parent has a descendant naming the new party, so only the
        // buttons inside the new check's card match.
        val inNewCard = hasParent(hasAnyDescendant(hasText("حسن کریمی", substring = true)))
        rule.onNode(hasText("پاس شد") and inNewCard).performClick()
        rule.await("پاس شده")
        rule.onNode(hasText("پاس شده") and inNewCard).assertExists()
        // The demo shop's own check is still pending.
        rule.onAllNodesWithText("پاس شد").assertCountEquals(1)
    }

    /**
     * The only toggleable node is the dark mode switch. The swatches are clickable nodes with no
     * text that are not toggleable, and the third one matches RADIF_ACCENTS[2]. The new
     * HesabRepository rereads the stored preferences, which shows that both choices would survive
     * a restart.
     */
    @Test fun darkModeAndAccentRedrawTheScreenAndSurviveARestart() {
        val accent = RADIF_ACCENTS[2]
        rule.click("تنظیمات")
        rule.onNode(isToggleable()).performClick()
        val swatches = hasClickAction() and !isToggleable() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        rule.onAllNodes(swatches)[2].performClick()
        rule.onNode(isToggleable()).assertIsOn()
        assertTrue(vm.darkTheme.value)
        rule.click("ویجت‌ها")
        // The widget badges are drawn in the theme's primary color.
        assertEquals(accent.dark, textColor("پیشنهادی"))
        val restarted = HesabRepository(rule.activity)
        assertTrue(restarted.darkTheme.value)
        assertEquals(accent.id, restarted.accentPreset.value)
    }

    /**
     * A party is selected first so that clearing the selection on logout is actually observed. The
     * tab bar disappears along with the "بیشتر" label.
     */
    @Test fun logoutReturnsToTheLoginScreenAndForgetsTheSelectedParty() {
        vm.selectParty(vm.snapshot.value.parties.first())
        rule.click("تنظیمات")
        rule.click("خروج از حساب")
        rule.await("ورود به فروشگاه نمونه")
        rule.onAllNodesWithText("بیشتر").assertCountEquals(0)
        assertEquals(null, vm.selectedParty.value)
    }

    @Test fun pinButtonExplainsTheManualRouteWhenPinningIsUnsupported() {
        // The first of the pin buttons is tapped. Under Robolectric the test expects the toast
        // with the manual steps instead of a pin request.
        rule.onAllNodesWithText("افزودن به صفحه اصلی گوشی")[0].performClick()
        assertEquals("از صفحه اصلی گوشی ← ویجت‌ها، «ردیف حساب» را انتخاب کنید", ShadowToast.getTextOfLatestToast())
    }
}
