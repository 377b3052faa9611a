/*
 * Runs as a foreground service that watches the device's image MediaStore and moves newly added
 * camera photos, and optionally screenshots, into a folder at the root of external storage. A
 * content observer on a main-thread handler debounces change events. A query then fetches rows
 * whose IDs are above the highest ID seen so far, filters them by path, and copies each match to
 * the destination before deleting the source. Each move is appended to a bounded log in shared
 * preferences, bumps the total, today and per-day counters, and sends a package-scoped broadcast.
 * A restore guard list in the same preferences makes file names with an unexpired entry be
 * skipped.
 */
package com.welmetor.photoorganizer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.database.ContentObserver
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhotoWatcherService : Service() {

    private var contentObserver: ContentObserver? = null
    /**
     * Highest MediaStore _ID seen so far; it only ever increases after onCreate seeds it.
     */
    private var lastSeenId: Long = 0L
    private lateinit var prefs: SharedPreferences
    private val handler = Handler(Looper.getMainLooper())
    /**
     * IDs already handled by this instance; it lives only in memory, so it starts empty whenever
     * the service is created.
     */
    private val processed = HashSet<Long>()

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        createNotificationChannel()
        // Seeding with the current maximum means images that already exist when the service starts
        // are never moved, and neither are images added while it was not running.
        lastSeenId = queryMaxImageId()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification())
        startWatching()
        // If the system kills the service it is recreated, and onCreate then reseeds lastSeenId.
        return START_STICKY
    }

    private fun startWatching() {
        // Repeated start commands reuse the existing observer instead of registering a second one.
        if (contentObserver != null) return
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // Each change cancels the pending check and schedules a new one, so a burst
                // collapses into one check; changes at 0, 500 and 900 ms give a single check at
                // 2400 ms.
                handler.removeCallbacks(checkRunnable)
                handler.postDelayed(checkRunnable, 1500)
            }
        }
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            contentObserver!!
        )
    }

    private val checkRunnable = Runnable { checkForNewPhotos() }

    /**
     * Reads the first row of a descending _ID sort; an empty table, a null cursor or any exception
     * gives 0, which makes every existing image count as new.
     */
    private fun queryMaxImageId(): Long {
        return try {
            val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                null, null,
                "${MediaStore.Images.Media._ID} DESC"
            )
            cursor?.use {
                if (it.moveToFirst()) it.getLong(0) else 0L
            } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun checkForNewPhotos() {
        try {
            // The ascending order lets lastSeenId advance row by row; a null cursor returns
            // without changing anything.
            val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
                "${MediaStore.Images.Media._ID} > ?",
                arrayOf(lastSeenId.toString()),
                "${MediaStore.Images.Media._ID} ASC"
            ) ?: return

            cursor.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dataCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

                while (c.moveToNext()) {
                    val id = c.getLong(idCol)
                    // This is raised before any filtering, so skipped rows are not fetched again
                    // by later checks.
                    if (id > lastSeenId) lastSeenId = id

                    if (processed.contains(id)) continue
                    processed.add(id)

                    // A row with no path is dropped, but its ID is already recorded.
                    val filePath = c.getString(dataCol) ?: continue
                    val fileLower = filePath.lowercase()

                    // These are plain substring tests on the lowercased path, so
                    // "/DCIM/Camera/a.jpg" matches, and "screenshot" may appear anywhere in the
                    // path.
                    val isCameraPhoto = fileLower.contains("/dcim/")
                    val isScreenshot = fileLower.contains("screenshot")
                    val includeScreenshots = prefs.getBoolean(KEY_INCLUDE_SCREENSHOTS, true)

                    // Files under DCIM move regardless of the screenshot setting, which defaults
                    // to true when unset.
                    val shouldMove = isCameraPhoto || (includeScreenshots && isScreenshot)
                    if (!shouldMove) continue

                    val fileName = File(filePath).name
                    // The guard compares the bare file name only, so any folder holding that name
                    // is skipped.
                    if (isRecentlyRestored(fileName)) continue

                    moveFile(File(filePath))
                }
            }
        } catch (e: Exception) {
            // An exception ends the rest of this batch, and the rows already read are not retried
            // because lastSeenId has moved past them.
            e.printStackTrace()
        }
    }

    private fun moveFile(sourceFile: File) {
        try {
            if (!sourceFile.exists()) return

            val folderName = prefs.getString(KEY_FOLDER_NAME, "FotosOrganizadas") ?: "FotosOrganizadas"
            val destDir = File(Environment.getExternalStorageDirectory(), folderName)
            if (!destDir.exists()) destDir.mkdirs()

            var destFile = File(destDir, sourceFile.name)
            // A file already at the destination path is left where it is.
            if (destFile.absolutePath == sourceFile.absolutePath) return
            // A name already taken in the folder gets a number, so no earlier photo is overwritten.
            val ext = if (sourceFile.extension.isEmpty()) "" else ".${sourceFile.extension}"
            var n = 1
            // Picks the first free numbered name: if "IMG.jpg" is taken it tries "IMG (1).jpg",
            // then "IMG (2).jpg"; a file without an extension becomes "IMG (1)".
            while (destFile.exists()) destFile = File(destDir, "${sourceFile.nameWithoutExtension} (${n++})$ext")
            val originPath = sourceFile.absolutePath

            // Copia + apaga a original.
            sourceFile.inputStream().use { input ->
                destFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            // This is reached only when the copy finished without throwing; a failed copy skips
            // the deletion, the log entry and the counters.
            sourceFile.delete()

            // Avisa o sistema dos dois caminhos.
            MediaScannerConnection.scanFile(
                applicationContext,
                arrayOf(destFile.absolutePath, sourceFile.absolutePath),
                null,
                null
            )
            logMove(originPath, destFile.absolutePath)
            incrementCounter()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Entries are newline-separated lines of origin, destination and time in millis, joined by
     * SEP; the oldest lines are removed from the front, so the 21st move drops the first entry;
     * errors are swallowed.
     */
    private fun logMove(originPath: String, destPath: String) {
        try {
            val raw = prefs.getString(KEY_MOVE_LOG, "") ?: ""
            val lines = if (raw.isEmpty()) mutableListOf() else raw.split("\n").filter { it.isNotBlank() }.toMutableList()
            lines.add("$originPath$SEP$destPath$SEP${System.currentTimeMillis()}")
            while (lines.size > MOVE_LOG_MAX) lines.removeAt(0)
            prefs.edit().putString(KEY_MOVE_LOG, lines.joinToString("\n")).apply()
        } catch (e: Exception) { }
    }

    // Retorna true se este nome tem uma entrada de restauracao ainda nao expirada;
    // as entradas expiradas sao descartadas.
    private fun isRecentlyRestored(fileName: String): Boolean {
        return try {
            val raw = prefs.getString(KEY_RESTORE_GUARD, "") ?: ""
            if (raw.isEmpty()) return false
            val now = System.currentTimeMillis()
            var found = false
            val kept = mutableListOf<String>()
            for (line in raw.split("\n")) {
                if (line.isBlank()) continue
                // Lines with fewer than two fields, or with an expiry that does not parse (treated
                // as 0), are not kept, so the rewrite below removes them along with expired ones.
                val p = line.split(SEP)
                if (p.size < 2) continue
                val n = p[0]
                val expiry = p[1].toLongOrNull() ?: 0L
                if (expiry < now) continue
                kept.add(line)
                if (n == fileName) found = true
            }
            prefs.edit().putString(KEY_RESTORE_GUARD, kept.joinToString("\n")).apply()
            found
        } catch (e: Exception) { false }
    }

    private fun incrementCounter() {
        // The today counter restarts at 1 whenever the stored date string differs from today's.
        val total = prefs.getInt(KEY_COUNTER, 0) + 1
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val savedDate = prefs.getString(KEY_COUNTER_TODAY_DATE, "")
        val todayCount = if (savedDate == today) prefs.getInt(KEY_COUNTER_TODAY, 0) + 1 else 1

        // Each date gets its own key, for example "daycount_" plus the formatted date, and nothing
        // here ever removes these keys.
        val dayKey = "daycount_$today"
        val dayCount = prefs.getInt(dayKey, 0) + 1

        prefs.edit()
            .putInt(KEY_COUNTER, total)
            .putInt(KEY_COUNTER_TODAY, todayCount)
            .putString(KEY_COUNTER_TODAY_DATE, today)
            .putInt(dayKey, dayCount)
            .apply()

        // Setting the package limits delivery to this app's receivers.
        sendBroadcast(Intent(ACTION_COUNTER_UPDATED).setPackage(packageName))
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Organizador de Fotos",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Monitorando novas fotos para organizar automaticamente"
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    private fun buildNotification(): Notification {
        // Tapping the notification opens MainActivity.
        val tapIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Foto Organizer ativo")
            .setContentText("Suas fotos estão sendo organizadas automaticamente")
            .setSmallIcon(android.R.drawable.ic_menu_camera)
            .setContentIntent(tapIntent)
            .setOngoing(true)
            .build()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Clearing the field lets a later startWatching register again, and removing the callback
     * drops any check that was still waiting.
     */
    override fun onDestroy() {
        super.onDestroy()
        contentObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentObserver = null
        handler.removeCallbacks(checkRunnable)
    }

    companion object {
        const val PREFS_NAME = "PhotoOrganizerPrefs"
        const val KEY_FOLDER_NAME = "folder_name"
        const val KEY_COUNTER = "photo_counter"
        const val KEY_COUNTER_TODAY = "photo_counter_today"
        const val KEY_COUNTER_TODAY_DATE = "photo_counter_today_date"
        const val KEY_INCLUDE_SCREENSHOTS = "include_screenshots"
        const val KEY_SERVICE_ACTIVE = "service_active"
        const val KEY_MOVE_LOG = "move_log"
        const val KEY_RESTORE_GUARD = "restore_guard"
        const val ACTION_COUNTER_UPDATED = "com.welmetor.photoorganizer.COUNTER_UPDATED"
        const val CHANNEL_ID = "photo_organizer_channel"
        const val NOTIFICATION_ID = 1
        const val MOVE_LOG_MAX = 20
        /**
         * Separates fields within one log or guard line, while newlines separate the lines
         * themselves.
         */
        const val SEP = "\u0001"
    }
}
