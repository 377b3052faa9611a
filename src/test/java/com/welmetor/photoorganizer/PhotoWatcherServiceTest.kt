/*
 * Robolectric tests for PhotoWatcherService are driven the way a user would drive it. The screen
 * is launched for every test, its toggle records the start intent, and the service is built from
 * that intent. New images are written to disk and inserted into the media table, then the main
 * looper runs for two seconds so the service can react. The tests check where files end up, the
 * counters, the move log, the broadcast and the screen's texts.
 */
package com.welmetor.photoorganizer

import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import com.android.providers.media.MediaImagesProvider
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.ACTION_COUNTER_UPDATED
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_COUNTER
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_COUNTER_TODAY
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_MOVE_LOG
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.SEP
import com.welmetor.photoorganizer.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhotoWatcherServiceTest {

    private lateinit var screen: ActivityMainBinding

    @Before
    fun mediaProvider() {
        // The media provider is registered before the screen launches, under the authority that
        // the media table's URIs use.
        Robolectric.setupContentProvider(MediaImagesProvider::class.java, "media")
        screen = launch().binding()
    }

    /** Starts the service as the screen's toggle asks the system to. */
    private fun startService(): ServiceController<PhotoWatcherService> {
        // The click stores the active flag and records the start intent. create and startCommand
        // then run the service's own lifecycle on that intent.
        screen.toggleServiceButton.performClick()
        return Robolectric.buildService(PhotoWatcherService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
    }

    /** A new image on disk and in the media table, as the camera or the system leaves it. */
    private fun image(path: String, text: String = "foto"): File {
        val f = file(path, text)
        app.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, f.absolutePath) }
        )
        // Advancing the clock two seconds runs any work the insert schedules, delayed or not,
        // before the helper returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return f
    }

    /**
     * Where a moved file is expected: DEFAULT_FOLDER under the storage root.
     */
    private fun moved(name: String) = File(storageRoot, "FotosOrganizadas/$name")

    /**
     * An empty log splits into one empty string.
     */
    private fun log() = prefs.getString(KEY_MOVE_LOG, "")!!.split("\n")

    @Test
    fun runsInTheForegroundWithANotificationThatOpensTheScreenUntilStopped() {
        val service = startService()
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className
        )

        screen.toggleServiceButton.performClick()
        assertEquals(PhotoWatcherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // After stop and destroy, a new camera photo stays where it was written.
        service.destroy()
        assertTrue(image("DCIM/Camera/IMG_9.jpg").exists())
    }

    @Test
    fun movesANewCameraPhotoCountsLogsAndBroadcastsButLeavesOlderImages() {
        // This image is written before the service starts, so it must stay put.
        val older = image("DCIM/Camera/IMG_0.jpg")
        startService()
        val photo = image("DCIM/Camera/IMG_1.jpg")

        assertTrue(older.exists())
        assertFalse(photo.exists())
        assertEquals("foto", moved("IMG_1.jpg").readText())
        assertTrue(
            ShadowMediaScannerConnection.getSavedPaths()
                .containsAll(listOf(photo.absolutePath, moved("IMG_1.jpg").absolutePath))
        )
        assertEquals(1, prefs.getInt(KEY_COUNTER, 0))
        assertEquals(1, prefs.getInt(KEY_COUNTER_TODAY, 0))
        assertEquals(1, prefs.getInt("daycount_$today", 0))
        assertEquals(listOf(photo.absolutePath, moved("IMG_1.jpg").absolutePath), log().single().split(SEP).take(2))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == ACTION_COUNTER_UPDATED && it.`package` == app.packageName })
        assertEquals("1 fotos organizadas", screen.counterText.text.toString())

        // A photo of the same name from another folder keeps the first one.
        image("DCIM/Other/IMG_1.jpg", "outra")
        // The second IMG_1 goes to another destination path, the last log entry's, while the first
        // keeps its text.
        assertEquals("foto", moved("IMG_1.jpg").readText())
        assertEquals("outra", File(log().last().split(SEP)[1]).readText())
    }

    @Test
    fun screenshotsMoveOnlyWhileTheSwitchIsOn() {
        startService()
        assertFalse(image("Pictures/Screenshots/Screenshot_1.png").exists())
        assertTrue(moved("Screenshot_1.png").exists())

        // The switch starts on, so this click turns screenshots off.
        screen.screenshotSwitch.performClick()
        assertTrue(image("Pictures/Screenshots/Screenshot_2.png").exists())
        assertFalse(moved("Screenshot_2.png").exists())
    }

    @Test
    fun theLogKeepsTheNewest20AndAnUndoneFileIsLeftWhereItWent() {
        // Seeds 20 entries, numbered 0 to 19. After one move, entry 0 is gone and the new move is
        // last.
        prefs.edit().putString(KEY_MOVE_LOG, (0 until 20).joinToString("\n") { "/o$it$SEP/d$it$SEP$it" }).apply()
        startService()
        val photo = image("DCIM/Camera/IMG_3.jpg")
        assertEquals(20, log().size)
        assertTrue(log().first().startsWith("/o1$SEP"))
        assertTrue(log().last().startsWith(photo.absolutePath + SEP))

        // Undo brings it back with a guard; the scanner's new row for it is then left alone.
        screen.undoButton.performClick()
        // Inserting the restored path again mimics the media scanner's new row. The guard written
        // by undo keeps the file in place.
        image("DCIM/Camera/IMG_3.jpg")
        assertTrue(photo.exists())
        assertFalse(moved("IMG_3.jpg").exists())
    }
}
