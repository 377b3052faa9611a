/*
 * Robolectric tests for MainActivity seed preferences and files, then launch the screen from its
 * launcher intent. They drive it through its binding with clicks, broadcasts, dialogs and resumes.
 * They check texts, colors, preferences, files and the intents the screen starts. The top-level
 * helpers are shared with PhotoWatcherServiceTest. Preferences are seeded before launch, because
 * onCreate and onResume read them; later changes show only after a broadcast, a resume or a click
 * that reloads.
 */
package com.welmetor.photoorganizer

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.ACTION_COUNTER_UPDATED
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_COUNTER
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_COUNTER_TODAY
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_COUNTER_TODAY_DATE
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_FOLDER_NAME
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_INCLUDE_SCREENSHOTS
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_MOVE_LOG
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_RESTORE_GUARD
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.KEY_SERVICE_ACTIVE
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.PREFS_NAME
import com.welmetor.photoorganizer.PhotoWatcherService.Companion.SEP
import com.welmetor.photoorganizer.databinding.ActivityMainBinding
import com.welmetor.photoorganizer.databinding.ItemFolderBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * These are getters, so each use reads the running test's application rather than one captured
 * when the file loaded.
 */
val app: Application get() = RuntimeEnvironment.getApplication()
val prefs get() = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
val storageRoot: File get() = Environment.getExternalStorageDirectory()
/**
 * Uses the same pattern as MainActivity, so a date seeded here counts as today on the screen.
 */
val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/** Launches the screen as the launcher does; a device always has its shared storage volume. */
fun launch(): ActivityController<MainActivity> {
    // The volume is registered before the activity is built, because its first onResume lists the
    // storage root.
    ShadowEnvironment.addExternalDir("emulated/0")
    // The !! fails the test at once if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // setup() runs create, start and resume, so the screen is filled before the test reads it.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * Binds to the view the activity passed to setContentView, which is the first child of
 * android.R.id.content, so the binding reaches the live views.
 */
fun ActivityController<MainActivity>.binding(): ActivityMainBinding =
    ActivityMainBinding.bind(get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

/**
 * Re-binds the current rows. Call it again after any reload, since loadFolders replaces the row
 * views.
 */
fun ActivityMainBinding.rows(): List<ItemFolderBinding> =
    (0 until folderListContainer.childCount).map { ItemFolderBinding.bind(folderListContainer.getChildAt(it)) }

/**
 * Creates missing parent folders before writing, so a path of Alpha/a.jpg also makes Alpha.
 */
fun file(path: String, text: String = "foto"): File =
    File(storageRoot, path).apply { parentFile!!.mkdirs(); writeText(text) }

/**
 * setBackgroundColor leaves a ColorDrawable as the background, so the cast holds for views the
 * screen colors.
 */
fun color(view: View) = (view.background as ColorDrawable).color

fun color(id: Int) = ContextCompat.getColor(app, id)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    // Toasts are cleared so that the latest toast checked is one this test raised.
    @Before
    fun clearToasts() {
        ShadowToast.reset()
    }

    @Test
    fun opensFromTheLauncherWithCountersStatusAndActiveFolder() {
        // Viagem need not exist on disk, because the active label shows the stored name as it is.
        prefs.edit().putInt(KEY_COUNTER, 7).putInt(KEY_COUNTER_TODAY, 2).putString(KEY_COUNTER_TODAY_DATE, today)
            .putString(KEY_FOLDER_NAME, "Viagem").putBoolean(KEY_SERVICE_ACTIVE, true).apply()
        val b = launch().binding()

        assertTrue(b.headerLogo.drawable != null)
        assertEquals("7 fotos organizadas", b.counterText.text.toString())
        assertEquals("Hoje: 2", b.todayCounterText.text.toString())
        assertEquals("Status: ativo, organizando novas fotos", b.statusText.text.toString())
        assertEquals("Pasta ativa: Viagem", b.activeFolderLabel.text.toString())
    }

    @Test
    fun permissionBoxFollowsAllFilesAccessAndGrantOpensTheSetting() {
        val appOps = app.getSystemService(AppOpsManager::class.java)!!
        val uid = app.applicationInfo.uid
        // With the all-files app op ignored, the screen finds no access at launch and shows the
        // warning state.
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val controller = launch()
        val b = controller.binding()

        assertEquals(color(R.color.warning_bg), color(b.permissionStatusBox))
        assertEquals("⚠", b.permissionStatusIcon.text.toString())
        b.grantPermissionButton.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.action)
        assertEquals("package:${app.packageName}", opened.dataString)

        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming reruns onResume, the only place where the screen re-reads access.
        controller.pause().resume()
        assertEquals(color(R.color.success_bg), color(b.permissionStatusBox))
        assertEquals("Acesso a todos os arquivos concedido", b.permissionStatusText.text.toString())
        assertEquals(View.GONE, b.grantPermissionButton.visibility)
    }

    @Test
    fun toggleStartsAndStopsTheServiceAndTheStatusFollows() {
        val b = launch().binding()

        // The flag starts absent, so the first click starts the service. Robolectric only records
        // the start intent here.
        b.toggleServiceButton.performClick()
        assertEquals(PhotoWatcherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(prefs.getBoolean(KEY_SERVICE_ACTIVE, false))
        assertEquals("Parar organização", b.toggleServiceButton.text.toString())

        b.toggleServiceButton.performClick()
        assertEquals(PhotoWatcherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(prefs.getBoolean(KEY_SERVICE_ACTIVE, true))
        assertEquals("Status: parado", b.statusText.text.toString())
    }

    @Test
    fun countersFollowTheBroadcastAndTodayIsZeroOnANewDate() {
        // An earlier stored date with a today count of 3 must still show 0.
        prefs.edit().putInt(KEY_COUNTER, 3).putInt(KEY_COUNTER_TODAY, 3).putString(KEY_COUNTER_TODAY_DATE, "2000-01-01")
            .apply()
        val b = launch().binding()
        assertEquals("Hoje: 0", b.todayCounterText.text.toString())

        prefs.edit().putInt(KEY_COUNTER, 4).putInt(KEY_COUNTER_TODAY, 1).putString(KEY_COUNTER_TODAY_DATE, today).apply()
        // setPackage matches the screen's non-exported receiver. idle runs the queued onReceive on
        // the main looper.
        app.sendBroadcast(Intent(ACTION_COUNTER_UPDATED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("4 fotos organizadas", b.counterText.text.toString())
        assertEquals("Hoje: 1", b.todayCounterText.text.toString())
    }

    @Test
    fun screenshotSwitchReadsAndWritesThePreference() {
        prefs.edit().putBoolean(KEY_INCLUDE_SCREENSHOTS, false).apply()
        val b = launch().binding()
        assertFalse(b.screenshotSwitch.isChecked)

        // performClick flips the switch on, and its listener writes true.
        b.screenshotSwitch.performClick()
        assertTrue(prefs.getBoolean(KEY_INCLUDE_SCREENSHOTS, false))
    }

    @Test
    fun folderListShowsVisibleFoldersWithCountsAndUseMakesOneActive() {
        file("Alpha/a.jpg")
        file("Alpha/b.jpg")
        File(storageRoot, "Beta").mkdir()
        // A dot-folder is hidden from the list. Beta, with no files, shows 0 arquivos.
        File(storageRoot, ".thumbnails").mkdir()
        prefs.edit().putString(KEY_FOLDER_NAME, "Alpha").apply()
        val b = launch().binding()

        val rows = b.rows()
        assertEquals(listOf("Alpha", "Beta"), rows.map { it.folderName.text.toString() })
        assertEquals(listOf("2 arquivos", "0 arquivos"), rows.map { it.folderCount.text.toString() })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.folderActiveBadge.visibility })
        assertEquals(color(R.color.success_bg), color(rows[0].folderRootCard))

        // The click reloads the list, so the rows are fetched again rather than reusing the old
        // bindings.
        rows[1].folderUseButton.performClick()
        assertEquals("Beta", prefs.getString(KEY_FOLDER_NAME, null))
        assertEquals(listOf(View.GONE, View.VISIBLE), b.rows().map { it.folderActiveBadge.visibility })
        assertEquals("Pasta ativa: Beta", b.activeFolderLabel.text.toString())
    }

    @Test
    fun createFolderMakesAndListsItAndRefusesABlankName() {
        val b = launch().binding()

        // Spaces trim to an empty name, so no folder is made and the root stays without folders.
        b.newFolderEditText.setText("   ")
        b.createFolderButton.performClick()
        assertEquals("Digite um nome para a pasta", ShadowToast.getTextOfLatestToast())
        assertEquals(0, storageRoot.listFiles()!!.count { it.isDirectory })

        b.newFolderEditText.setText("Ferias")
        b.createFolderButton.performClick()
        assertTrue(File(storageRoot, "Ferias").isDirectory)
        assertEquals(listOf("Ferias"), b.rows().map { it.folderName.text.toString() })
    }

    @Test
    fun rowOpensTheFolderAndItsMenuRenamesAndDeletes() {
        File(storageRoot, "Alpha").mkdir()
        file("Beta/x.jpg")
        prefs.edit().putString(KEY_FOLDER_NAME, "Alpha").apply()
        val b = launch().binding()

        // Alpha sorts first, so row 0 is the active, empty folder.
        b.rows()[0].folderOpenIcon.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, opened.type)
        assertEquals("primary:Alpha", DocumentsContract.getDocumentId(opened.data))

        // Rename keeps the active folder active under its new name.
        b.rows()[0].folderMenuButton.performClick()
        // Item 0 opens the rename dialog, which then becomes the latest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val rename = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(rename).view as EditText).setText("Album")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's listener is delivered through the main looper, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(File(storageRoot, "Album").isDirectory)
        assertFalse(File(storageRoot, "Alpha").exists())
        assertEquals("Album", prefs.getString(KEY_FOLDER_NAME, null))

        // Delete removes an empty folder only.
        b.rows()[1].folderMenuButton.performClick()
        // Row 1 is Beta, which holds x.jpg, so delete refuses it. After the rename, row 0 is the
        // empty Album, which is deleted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertTrue(File(storageRoot, "Beta").exists())
        assertEquals("Só é possível excluir uma pasta vazia", ShadowToast.getTextOfLatestToast())
        b.rows()[0].folderMenuButton.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertFalse(File(storageRoot, "Album").exists())
        assertEquals(listOf("Beta"), b.rows().map { it.folderName.text.toString() })
    }

    @Test
    fun undoMovesTheNewestFileBackAndGuardsItsName() {
        val b = launch().binding()
        b.undoButton.performClick()
        assertEquals("Nenhuma movimentação para desfazer", ShadowToast.getTextOfLatestToast())

        val origin = File(storageRoot, "DCIM/Camera/IMG_2.jpg")
        val dest = file("FotosOrganizadas/IMG_2.jpg", "segunda")
        // An older entry with paths that don't exist; undo takes only the newest entry, so this
        // one is never read.
        val older = "/x/IMG_1.jpg$SEP/y/IMG_1.jpg${SEP}1"
        prefs.edit().putString(KEY_MOVE_LOG, "$older\n${origin.absolutePath}$SEP${dest.absolutePath}${SEP}2").apply()
        b.undoButton.performClick()

        assertEquals("segunda", origin.readText())
        assertFalse(dest.exists())
        assertEquals(older, prefs.getString(KEY_MOVE_LOG, null))
        // The guard held nothing before, so it now has one entry: the bare name and an expiry in
        // the future.
        val guard = prefs.getString(KEY_RESTORE_GUARD, "")!!.split(SEP)
        assertEquals("IMG_2.jpg", guard[0])
        assertTrue(guard[1].toLong() > System.currentTimeMillis())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(origin.absolutePath))
    }

    @Test
    fun supportButtonOpensTheStorePage() {
        launch().binding().apoieButton.performClick()
        // The store page is addressed by the app's own package id.
        assertEquals("market://details?id=com.welmetor.photoorganizer", shadowOf(app).nextStartedActivity.dataString)
    }
}
