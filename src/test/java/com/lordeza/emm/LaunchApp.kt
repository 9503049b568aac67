/*
 * Follows the app's own chain of launch intents for at most two screens, starting from the
 * package's launch intent. Each intent's component names the activity class, which is built and
 * set up with that intent. Each screen is printed as an indented tree of visible views and drawn
 * to a numbered PNG under target/. The intent that activity started becomes the next one.
 */
package com.lordeza.emm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the stub backend and the app the way the launcher does (the MAIN/LAUNCHER activity of the
 * manifest) under Robolectric, the app's host here; then starts each screen the app asks for, as
 * Android would. Prints what each screen shows and writes a PNG of it.
 *   mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        TestHost.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            var screen = 0
            // The loop ends after two screens or as soon as a screen starts nothing, so a chain of
            // redirects cannot run on.
            while (intent != null && screen < 2) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                TestHost.waitFor("the screen", 5) { true }
                show(activity, ++screen)
                // Only the first screen is given time to start a successor. Peeking leaves the
                // intent queued for the line below to take.
                if (screen == 1) TestHost.waitFor("the next screen", 20) { shadowOf(activity).peekNextStartedActivity() != null }
                // nextStartedActivity returns null when nothing was started, which ends the loop.
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            TestHost.stop()
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val root = activity.window.decorView
        println("Screen $screen: ${activity.javaClass.simpleName}")
        dump(root, 1)
        // maxOf(..., 1) keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
        // height, as with a root that was never laid out.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/launch-screen-$screen.png")
        // Creates target/ if it is missing, so that outputStream can open the file.
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    private fun dump(v: View, depth: Int) {
        // Views that are invisible or gone are skipped together with their subtrees.
        if (v.visibility != View.VISIBLE) return
        // runCatching covers ids with no resource entry name; such views print without a #name.
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
