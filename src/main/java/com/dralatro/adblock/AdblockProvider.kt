/*
 * Keeps the blocking data in one SQLite database and serves it through this content provider. Each
 * of query, insert, update and delete maps the URI to a table with tableOf and passes the
 * selection and arguments straight to SQLite. onCreate only builds the helper; the database and
 * both tables are created on the first read or write. Writes that change rows notify the URI, and
 * query registers each cursor on that URI, so open cursors learn of changes. A failed insert
 * returns null and sends no notification.
 */
package com.dralatro.adblock

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * Serves content://com.dralatro.adblock_provider/packages (one row per blocked-app candidate) and
 * /views (the view rules) from SQLite; every change notifies its URI.
 */
class AdblockProvider : ContentProvider() {

    private lateinit var mDatabaseHelper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // The database is at version 1 and onUpgrade does nothing, so the tables below are created
        // only when no database file exists yet.
        mDatabaseHelper = object : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // pkg is UNIQUE, so inserting a package that already has a row fails;
                // AdblockDataTool updates known packages instead of inserting them again.
                db.execSQL(
                    "CREATE TABLE $TABLE_PACKAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "$COLUMN_PKG TEXT NOT NULL UNIQUE, $COLUMN_BLOCKED INTEGER NOT NULL DEFAULT 0, " +
                        "$COLUMN_SKIP_ACTIVITY TEXT, $COLUMN_CONFIGS TEXT, " +
                        "$COLUMN_DEFAULT_DATA INTEGER NOT NULL DEFAULT 0)"
                )
                db.execSQL(
                    "CREATE TABLE $TABLE_VIEWS (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "$COLUMN_DATA TEXT, $COLUMN_VERSION INTEGER)"
                )
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        val cursor = mDatabaseHelper.readableDatabase
            .query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder)
        // This registration is what lets the notifyChange calls in insert, delete and update reach
        // observers of this cursor.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = mDatabaseHelper.writableDatabase.insert(tableOf(uri), null, values)
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate pkg, and then no
        // URI is built and nobody is notified.
        if (id == -1L) {
            return null
        }
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val count = mDatabaseHelper.writableDatabase.delete(tableOf(uri), selection, selectionArgs)
        // A selection that matches nothing sends no notification.
        if (count > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return count
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val count = mDatabaseHelper.writableDatabase.update(tableOf(uri), values, selection, selectionArgs)
        if (count > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return count
    }

    // Only the two tables are served; the first path segment names the table.
    private fun tableOf(uri: Uri): String {
        // Only the first segment counts, so .../packages/5 still maps to packages; a URI with no
        // path gives null and throws.
        return when (val table = uri.pathSegments.firstOrNull()) {
            TABLE_PACKAGES, TABLE_VIEWS -> table
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
    }

    companion object {
        const val DATABASE_NAME = "adblock.db"
        const val TABLE_PACKAGES = "packages"
        const val TABLE_VIEWS = "views"

        const val COLUMN_PKG = "pkg"
        // 1 when the app is blocked, 0 otherwise
        const val COLUMN_BLOCKED = "blocked"
        const val COLUMN_SKIP_ACTIVITY = "skip_activity"
        const val COLUMN_CONFIGS = "configs"
        // 1 for rows from the rules' defaultConfigs, 0 for rows of scanned ad apps
        const val COLUMN_DEFAULT_DATA = "default_data"

        const val COLUMN_DATA = "data"
        const val COLUMN_VERSION = "version"
    }
}
