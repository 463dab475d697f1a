package ir.alriria.hesab

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine, where Robolectric is its host (README: not a test, the test
 * command skips it). Starts the backend stand-in, launches MainActivity with the target_tab and
 * quick_action extras given as -Dtab and -Daction, taps the demo login when -Ddemo is given, then
 * prints the texts on screen and saves each window as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostStart {
    private val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        .putExtra("target_tab", System.getProperty("tab")).putExtra("quick_action", System.getProperty("action"))
        .also { TestBackend }

    @get:Rule val rule = mainActivityRule(intent)

    @Test fun start() {
        if (System.getProperty("demo") != null) rule.demoLogin()
        rule.waitForIdle()
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEachIndexed { i, node ->
            val window = (node.root as ViewRootForTest).view.rootView
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            rule.runOnUiThread { window.draw(Canvas(bitmap)) }
            File("target/screen-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
