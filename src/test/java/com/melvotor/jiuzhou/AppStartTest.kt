/*
 * Starts the shared backend server and checks that the application Robolectric built is MyApp,
 * with its live engine set up. It then resolves the launcher activity from the package manager's
 * launch intent and drives it through setup. Texts of visible views are gathered depth first and
 * printed, and the decor view is drawn into a bitmap written as PNG.
 */
package com.melvotor.jiuzhou

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bokecc.sdk.mobile.live.DWLiveEngine
import com.melvotor.jiuzhou.app.MyApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start as its host does it: the manifest's application, then its launcher activity.
 * Prints the texts the first screen shows and saves a picture of it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : ScreenTest() {
    @Test
    fun start() {
        println("backend stand-in: ${Backend.start()}")
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        assertNotNull("MyApp.onCreate ran to its end", DWLiveEngine.getInstance())
        // The launcher comes from the manifest's launch intent, so the test follows whichever
        // activity the manifest names.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup runs create, start, post-create, resume and visible, so the decor view is attached
        // and laid out before it is drawn.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val root = activity.window.decorView
        assertTrue(root.isShown)
        println("screen: ${launcher.simpleName}")
        texts(root).forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size, and native graphics mode is what makes
        // draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${out.absolutePath}")
    }

    /**
     * A hidden view prunes its whole subtree, and an empty text falls back to the hint. If both
     * are blank, the view adds nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
