/*
 * Wraps a cursor with column-name getters. The database is kept alongside it, but close() closes
 * only the cursor.
 */
package org.noear.h5.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class QueryResult {
    public Cursor cursor;

    SQLiteDatabase database;

    public QueryResult(SQLiteDatabase db, Cursor cur) {
        cursor = cur;
        database = db;
    }

    public final long getLong(String str) {
        // getColumnIndex gives -1 for an unknown column name, which makes the read throw;
        // getString has the same rule.
        return this.cursor.getLong(this.cursor.getColumnIndex(str));
    }

    public final boolean moveToNext() {
        return this.cursor.moveToNext();
    }

    public final String getString(String str) {
        return this.cursor.getString(this.cursor.getColumnIndex(str));
    }

    public final void close() {
        this.cursor.close();
    }
}
