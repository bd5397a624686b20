/*
 * SQLiteOpenHelper base that names the file after name plus ".db" at schema version 2, and offers
 * raw query and execute helpers. Subclasses still supply onCreate and onUpgrade.
 */
package org.noear.h5.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DbHelper extends SQLiteOpenHelper {

    public final String name;

    public DbHelper(Context context, String name) {
        super(context, name + ".db", null, 2);
        this.name = name;
    }

    /**
     * The cursor comes back open inside a QueryResult, and the caller must close it. Errors are
     * not caught here.
     */
    public final QueryResult query(String sql, String... args) {
        final SQLiteDatabase rdb = getReadableDatabase();
        return new QueryResult(rdb, rdb.rawQuery(sql, args));
    }

    /**
     * Prints the error and returns false instead of throwing; true means execSQL completed.
     */
    public final boolean execute(String sql, Object... args) {
        SQLiteDatabase wdb = getWritableDatabase();
        try {
            wdb.execSQL(sql, args);
        } catch (Exception t) {
            t.printStackTrace();
            return false;
        }

        return true;
    }
}
