/*
 * Renders MainActivity off-device at a fixed 1080 by 2400 pixel size with native graphics. It
 * dumps the result both as an image and as plain text, so the screen can be checked without a
 * device.
 */
package com.welmetor.photoorganizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.providers.media.MediaImagesProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The start: does the host's part under Robolectric (registers the MediaStore stand-in, launches
 * MainActivity), saves the drawn screen as target/screen.png and prints the screen's texts.
 * Run it with `mvn -q test -Dtest=AppStart`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // A device has its shared storage volume and the system's media provider.
        ShadowEnvironment.addExternalDir("emulated/0")
        Robolectric.setupContentProvider(MediaImagesProvider::class.java, "media")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The exact measure and the layout give the views their sizes; without them, draw paints
        // nothing.
        content.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY)
        )
        content.layout(0, 0, 1080, 2400)
        val bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        // The path is relative, so the image lands in the target folder under the working
        // directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        printTexts(content)
        println("Tela salva em target/screen.png")
    }

    private fun printTexts(view: View) {
        // Walks the view tree depth-first and checks only each text view's own visibility, not its
        // parents'.
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
