package ru.alrero.plnb

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: launches MainActivity (PlnbApp and its graph included) under Robolectric against
 * the backend stand-in, does the steps given in -Dsteps (separated by ';'), and after each one writes
 * the screen's text (semantics tree) and a PNG to target/run/.
 *   click:TEXT           click the first node showing TEXT (or described so)
 *   type:LABEL=VALUE     type VALUE into the field whose label or placeholder is LABEL
 *   wait:TEXT            wait (up to 10 s) until TEXT shows; wait:MS waits MS milliseconds
 *   back                 press Back
 *   mvn -q test -Dtest=RunApp -Dsteps='click:Регистрация;type:Email=anna@example.com'
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h800dp-xhdpi")
class RunApp320 {
    @get:Rule(order = 0) val app = AppState()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        val dir = File(System.getProperty("run.dir", "target/run")).apply { deleteRecursively(); mkdirs() }
        val steps = System.getProperty("steps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        rule.waitForIdle()
        Thread.sleep(500)
        snapshot(dir, 0, "start")
        steps.forEachIndexed { i, step ->
            val verb = step.substringBefore(':')
            val arg = step.substringAfter(':', "")
            when (verb) {
                "click" -> {
                    val target = hasText(arg) or hasContentDescription(arg)
                    rule.waitUntil(10_000) { rule.onAllNodes(target).fetchSemanticsNodes().isNotEmpty() }
                    rule.onAllNodes(target)[0].performClick()
                }
                "type" -> {
                    val label = arg.substringBefore('=')
                    rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).fetchSemanticsNodes().isNotEmpty() }
                    rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].performTextReplacement(arg.substringAfter('='))
                }
                "wait" -> arg.toLongOrNull()?.let { ms -> rule.mainClock.advanceTimeBy(ms); Thread.sleep(ms) } ?: rule.waitForText(arg, substring = true)
                "back" -> Espresso.pressBack()
                else -> error("unknown step: $step")
            }
            rule.waitForIdle()
            Thread.sleep(300)
            snapshot(dir, i + 1, step.replace(Regex("[^\\p{L}\\p{N}]+"), "_").take(40))
        }
    }

    private fun snapshot(dir: File, n: Int, what: String) {
        rule.waitForIdle()
        val tree = rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE)
        File(dir, "%02d-%s.txt".format(n, what)).writeText(tree)
        rule.runOnUiThread {
            val v = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            File(dir, "%02d-%s.png".format(n, what)).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== step $n ($what)\n$tree")
    }
}
