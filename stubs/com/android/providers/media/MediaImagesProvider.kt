// Stand-in for the system's MediaStore provider (authority "media"), images table only: no provider
// answers MediaStore.Images.Media.EXTERNAL_CONTENT_URI under Robolectric. Backed by SQLite in memory.
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class MediaImagesProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // Only _id and _data columns exist, unlike the system's many MediaStore image columns.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)")
        return true
    }

    /**
     * The uri is ignored here and in update and delete, so an id-suffixed uri matches all rows,
     * unlike the system's provider.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = db.insert("images", null, values)
        // As the system does, observers of the table hear of each new row.
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update("images", values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        db.delete("images", selection, selectionArgs)

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/image"
}
