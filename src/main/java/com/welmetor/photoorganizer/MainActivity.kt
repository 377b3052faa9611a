/*
 * Drives the main screen over the preference file it shares with PhotoWatcherService. It shows
 * all-files access, the service's on/off flag and the move counters, and lists the top-level
 * folders of shared storage. It lets the user pick the active destination folder, create, rename,
 * delete or open folders, and undo the newest logged move. The screen keeps no state of its own,
 * so every refresh re-reads the preferences and the disk. onResume refreshes everything, and a
 * receiver registered in onCreate and removed in onDestroy refreshes the counters and folders
 * whenever ACTION_COUNTER_UPDATED arrives.
 */
package com.welmetor.photoorganizer

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: SharedPreferences

    /**
     * The intent's contents are ignored: the counts are read back from preferences. The folder
     * list is rebuilt too, because a move changes the file counts it shows.
     */
    private val counterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateCounters()
            loadFolders()
        }
    }

    /**
     * The receiver is registered here and unregistered in onDestroy, so it also gets broadcasts
     * while the activity is paused or stopped, not only while it is in front.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        // With no stored value, screenshots count as included. The state is set before the
        // listener is attached, so loading it does not write the preference back.
        binding.screenshotSwitch.isChecked = prefs.getBoolean(KEY_INCLUDE_SCREENSHOTS, true)
        binding.screenshotSwitch.setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(KEY_INCLUDE_SCREENSHOTS, checked).apply()
        }
        // The package URI points at this app's own entry in the all-files access settings. A
        // device without that settings page gets the toast from open instead of a crash.
        binding.grantPermissionButton.setOnClickListener {
            open(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")),
                "Configuração de acesso não encontrada"
            )
        }
        binding.toggleServiceButton.setOnClickListener { toggleService() }
        binding.createFolderButton.setOnClickListener { createFolder() }
        binding.undoButton.setOnClickListener { undoLastMove() }
        binding.apoieButton.setOnClickListener {
            // A market URI is only handled when a store app is installed; otherwise open shows the
            // toast.
            open(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")), "Loja de apps não encontrada")
        }

        // The service limits the broadcast to this package, so the receiver need not be exported.
        val filter = IntentFilter(ACTION_COUNTER_UPDATED)
        // The form with RECEIVER_NOT_EXPORTED is used only from Android 13, where that flag
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(counterReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(counterReceiver, filter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Access can be granted in the system settings while the screen is away.
        updatePermissionStatus()
        // The status comes from the stored flag that toggleService writes, not from asking whether
        // the service runs.
        updateServiceStatus()
        updateCounters()
        loadFolders()
    }

    override fun onDestroy() {
        unregisterReceiver(counterReceiver)
        super.onDestroy()
    }

    /**
     * Falls back to DEFAULT_FOLDER both when the key is absent and when getString yields null, so
     * callers always get a name.
     */
    private fun activeFolder(): String = prefs.getString(KEY_FOLDER_NAME, DEFAULT_FOLDER) ?: DEFAULT_FOLDER

    private fun updatePermissionStatus() {
        // All-files access exists from Android 11; before it there is no such setting to grant.
        val granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()
        binding.permissionStatusBox.setBackgroundColor(
            ContextCompat.getColor(this, if (granted) R.color.success_bg else R.color.warning_bg)
        )
        val textColor = ContextCompat.getColor(this, if (granted) R.color.success_text else R.color.warning_text)
        binding.permissionStatusIcon.setTextColor(textColor)
        binding.permissionStatusText.setTextColor(textColor)
        binding.permissionStatusIcon.text = if (granted) "✔" else "⚠"
        binding.permissionStatusText.text =
            if (granted) "Acesso a todos os arquivos concedido"
            else "Permita o acesso a todos os arquivos para mover as fotos"
        // The grant button is hidden once access exists, and shown again on the next onResume if
        // access is withdrawn.
        binding.grantPermissionButton.visibility = if (granted) View.GONE else View.VISIBLE
    }

    /**
     * Flips the stored flag rather than checking the service itself. With the flag false or
     * absent, a click starts a foreground service and stores true; with it true, a click stops the
     * service and stores false. apply updates the in-memory preferences at once, so
     * updateServiceStatus already reads the new state.
     */
    private fun toggleService() {
        val active = !prefs.getBoolean(KEY_SERVICE_ACTIVE, false)
        val intent = Intent(this, PhotoWatcherService::class.java)
        if (active) ContextCompat.startForegroundService(this, intent) else stopService(intent)
        prefs.edit().putBoolean(KEY_SERVICE_ACTIVE, active).apply()
        updateServiceStatus()
    }

    private fun updateServiceStatus() {
        val active = prefs.getBoolean(KEY_SERVICE_ACTIVE, false)
        binding.statusText.text =
            if (active) "Status: ativo, organizando novas fotos" else "Status: parado"
        binding.toggleServiceButton.text = if (active) "Parar organização" else "Iniciar organização"
        binding.toggleServiceButton.setBackgroundColor(
            ContextCompat.getColor(this, if (active) R.color.coral_dark else R.color.green_primary)
        )
    }

    private fun updateCounters() {
        // Same date format as the service; a stored date other than today means none today yet.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Example: KEY_COUNTER_TODAY holds 3 but the stored date is an earlier day, so todayCount
        // is 0 until a today date is stored again.
        val todayCount =
            if (prefs.getString(KEY_COUNTER_TODAY_DATE, "") == today) prefs.getInt(KEY_COUNTER_TODAY, 0) else 0
        binding.counterText.text = "${prefs.getInt(KEY_COUNTER, 0)} fotos organizadas"
        binding.todayCounterText.text = "Hoje: $todayCount"
    }

    /**
     * Rebuilds the list from scratch, so it can follow any change: the old rows are removed, then
     * one row is inflated per non-hidden folder directly under the shared storage root. Sorting by
     * lowercase name puts alpha before Beta. An unreadable root, where listFiles gives null, shows
     * an empty list.
     */
    private fun loadFolders() {
        val active = activeFolder()
        binding.activeFolderLabel.text = "Pasta ativa: $active"
        binding.folderListContainer.removeAllViews()
        val folders = Environment.getExternalStorageDirectory()
            .listFiles { f -> f.isDirectory && !f.name.startsWith(".") }
            ?.sortedBy { it.name.lowercase() } ?: emptyList()
        for (folder in folders) {
            // attachToRoot is true, so inflating also adds the row to the container.
            val item = ItemFolderBinding.inflate(layoutInflater, binding.folderListContainer, true)
            // This is a case-sensitive match on the bare name, so a folder named fotosorganizadas
            // is not the active FotosOrganizadas.
            val isActive = folder.name == active
            item.folderName.text = folder.name
            // Only files directly in the folder are counted, not subfolders or their contents. An
            // unreadable folder shows 0.
            item.folderCount.text = "${folder.listFiles { f -> f.isFile }?.size ?: 0} arquivos"
            item.folderActiveBadge.visibility = if (isActive) View.VISIBLE else View.GONE
            item.folderRootCard.setBackgroundColor(
                ContextCompat.getColor(this, if (isActive) R.color.success_bg else R.color.card_white)
            )
            // Storing the name and then reloading moves the badge, the highlight and the active
            // label together.
            item.folderUseButton.setOnClickListener {
                prefs.edit().putString(KEY_FOLDER_NAME, folder.name).apply()
                loadFolders()
            }
            item.folderOpenIcon.setOnClickListener { openFolder(folder) }
            item.folderMenuButton.setOnClickListener { showFolderMenu(folder) }
        }
    }

    /**
     * The trimmed name must not be empty. mkdir makes a single level and reports false when the
     * folder already exists or its parent is missing, so a name like a/b fails unless a exists.
     * The text field is cleared only on success, which leaves a failed name to edit.
     */
    private fun createFolder() {
        val name = binding.newFolderEditText.text.toString().trim()
        if (name.isEmpty()) {
            toast("Digite um nome para a pasta")
            return
        }
        if (!File(Environment.getExternalStorageDirectory(), name).mkdir()) {
            toast("Não foi possível criar a pasta")
            return
        }
        binding.newFolderEditText.setText("")
        loadFolders()
    }

    private fun openFolder(folder: File) {
        // The external storage documents provider names a folder "primary:<path from the root>".
        val relative = folder.absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath + "/")
        // removePrefix leaves the path unchanged when the folder is not under the root. A folder
        // named Alpha directly under the root gives the id primary:Alpha.
        val uri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "primary:$relative")
        open(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR),
            "Nenhum gerenciador de arquivos encontrado"
        )
    }

    private fun showFolderMenu(folder: File) {
        // Item 0 renames; any other index deletes.
        AlertDialog.Builder(this)
            .setTitle(folder.name)
            .setItems(arrayOf("Renomear", "Excluir")) { _, which ->
                if (which == 0) renameFolder(folder) else deleteFolder(folder)
            }
            .show()
    }

    private fun renameFolder(folder: File) {
        // The input starts with the current name, so an unchanged confirm renames the folder to
        // itself.
        val input = EditText(this).apply { setText(folder.name) }
        AlertDialog.Builder(this)
            .setTitle("Renomear pasta")
            .setView(input)
            .setPositiveButton("Renomear") { _, _ ->
                val newName = input.text.toString().trim()
                // An empty name and a renameTo that reports false both leave the folder as it was
                // and show the same toast.
                if (newName.isEmpty() || !folder.renameTo(File(folder.parentFile, newName))) {
                    toast("Não foi possível renomear a pasta")
                    return@setPositiveButton
                }
                // folder still holds the old path after renameTo, because File never changes, so
                // this compares the old name. Renaming the active Alpha to Album moves the
                // preference to Album; renaming any other folder leaves the preference alone.
                if (folder.name == activeFolder()) prefs.edit().putString(KEY_FOLDER_NAME, newName).apply()
                loadFolders()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun deleteFolder(folder: File) {
        // File.delete removes only an empty folder.
        if (!folder.delete()) {
            toast("Só é possível excluir uma pasta vazia")
            return
        }
        loadFolders()
    }

    /**
     * Pops the newest entry from KEY_MOVE_LOG and copies its destination file back to its origin.
     * With a log of entry1 then entry2, entry2 is restored and entry1 is left for the next undo.
     */
    private fun undoLastMove() {
        val raw = prefs.getString(KEY_MOVE_LOG, "") ?: ""
        // Blank lines are dropped, so an empty preference or a trailing newline yields no entries.
        val lines = raw.split("\n").filter { it.isNotBlank() }.toMutableList()
        if (lines.isEmpty()) {
            toast("Nenhuma movimentação para desfazer")
            return
        }
        // Each entry is origin, destination and epoch millis, joined by SEP; the newest is last.
        val p = lines.removeAt(lines.size - 1).split(SEP)
        // The shortened log is saved before any file check, so an entry whose file has gone is
        // dropped along with its toast.
        prefs.edit().putString(KEY_MOVE_LOG, lines.joinToString("\n")).apply()
        // p[0] is the origin path and p[1] the destination; the timestamp in p[2] is not read
        // here.
        val origin = File(p[0])
        val dest = File(p[1])
        if (!dest.exists()) {
            toast("Arquivo não encontrado: ${dest.name}")
            return
        }

        // The guard is written before the file returns, so the service leaves it where it is.
        val guard = (prefs.getString(KEY_RESTORE_GUARD, "") ?: "").split("\n").filter { it.isNotBlank() } +
            "${origin.name}$SEP${System.currentTimeMillis() + RESTORE_GUARD_MILLIS}"
        // Each guard entry is a bare file name and an expiry 60 seconds ahead, and earlier entries
        // are kept. Example: with the clock at 1000 ms, the new entry is IMG_2.jpg, SEP, 61000.
        prefs.edit().putString(KEY_RESTORE_GUARD, guard.joinToString("\n")).apply()
        try {
            // Recreates the origin folder if it was removed after the move.
            origin.parentFile?.mkdirs()
            // The file is copied and then deleted rather than renamed. overwrite replaces any file
            // that has appeared at the origin since the move. An exception shows its message, and
            // the log entry stays removed.
            dest.copyTo(origin, overwrite = true)
            dest.delete()
        } catch (e: Exception) {
            toast("Não foi possível desfazer: ${e.message}")
            return
        }
        // Both paths are scanned, so the media index can drop the destination and pick up the
        // restored file.
        MediaScannerConnection.scanFile(this, arrayOf(origin.absolutePath, dest.absolutePath), null, null)
        toast("${origin.name} voltou para ${origin.parentFile?.name}")
        loadFolders()
    }

    /**
     * Wraps startActivity so that an intent with no app to handle it shows failMessage instead of
     * crashing.
     */
    private fun open(intent: Intent, failMessage: String) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(failMessage)
        }
    }

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * The destination folder name used until the user picks another.
         */
        const val DEFAULT_FOLDER = "FotosOrganizadas"
        /**
         * The authority of the system's external storage documents provider, used with the
         * primary: ids that openFolder builds.
         */
        const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"
        /**
         * How long an undo guard entry lasts, in milliseconds: 60 seconds.
         */
        const val RESTORE_GUARD_MILLIS = 60_000L
    }
}
