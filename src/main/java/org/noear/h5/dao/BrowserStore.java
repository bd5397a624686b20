/*
 * Stores browser history, favorites and key/value settings in one SQLite database opened through
 * BrowserDbHelper. History and favorite rows are keyed by UrlHasher.md5 of the URL, and every
 * write deletes before it inserts, so each URL keeps one row and a re-added URL gets a fresh,
 * higher id that lists first. Settings go to the txts table when the key starts with "txt:" and to
 * sets otherwise; every settings method repeats that test, so reads and writes always reach the
 * same table. Compiled patterns read from settings are kept in a static cache.
 */
package org.noear.h5.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.noear.h5.App;
import org.noear.h5.download.UrlHasher;
import org.noear.h5.sqlite.QueryResult;
import org.noear.h5.model.DownloadInfo;
import org.noear.h5.model.HistoryItem;

public final class BrowserStore {
    /**
     * Created once when the class loads, from App.getContext(); every static method below shares
     * this one helper.
     */
    static BrowserDbHelper database;
    /**
     * Compiled patterns by settings key, filled lazily by getPattern and never cleared in this
     * class.
     */
    static Map<String, Pattern> patternCache;

    static {
        if (database == null) {
            database = new BrowserDbHelper(App.getContext());
        }
        patternCache = new HashMap<>();
    }

    /**
     * Rows come newest first by autoincrement id. A positive limit caps the count, e.g.
     * historyList passes 100 and gets at most the 100 latest visits; zero, as favoriteList passes,
     * returns every row.
     */
    private static List<HistoryItem> queryItems(String table, int limit) {
        List<HistoryItem> list = new ArrayList<>();
        String sql = "SELECT * FROM " + table + " ORDER BY id DESC";
        if (limit > 0) {
            sql = sql + " LIMIT " + limit;
        }
        QueryResult rs = database.query(sql, new String[0]);
        while (rs.moveToNext()) {
            HistoryItem item = new HistoryItem();
            item.id = rs.cursor.getInt(rs.cursor.getColumnIndex("id"));
            item.url = rs.getString("url");
            item.title = rs.getString("title");
            item.logo = rs.getString("logo");
            // logTime holds the epoch milliseconds written by upsertRecord.
            item.time = new Date(rs.getLong("logTime"));
            list.add(item);
        }

        rs.close();
        return list;
    }

    /**
     * Lists keys starting with prefix in the table that prefix selects, oldest first; val is only
     * selected and copied into description when loadVal is true.
     */
    public static List<DownloadInfo> queryKeys(String prefix, boolean loadVal) {
        List<DownloadInfo> list = new ArrayList<>();
        String table = prefix.indexOf("txt:") == 0 ? "txts" : "sets";
        QueryResult rs = database
                .query("SELECT key" + (loadVal ? ",val" : "") + " FROM " + table + " WHERE key like ? ORDER BY `id` ASC",
                        new String[]{prefix + "%"});
        while (rs.moveToNext()) {
            DownloadInfo item = new DownloadInfo();
            item.name = rs.getString("key");
            if (loadVal) {
                item.description = rs.getString("val");
            }
            list.add(item);
        }
        rs.close();
        return list;
    }

    public static void clearHistory() {
        clearTable("historys");
    }

    public static void removeHistory(String url) {
        deleteByKey("historys", url);
    }

    /**
     * Home pages and visits in private mode are never recorded.
     */
    public static void addHistory(String url, String title) {
        if (AppUtil.isHomeUrl(url)) {
            return;
        }
        if (Settings.isPrivateMode()) {
            return;
        }
        deleteByKey("historys", url);
        upsertRecord("historys", url, title);
    }

    /**
     * The delete by hashed key clears any earlier row before the insert, so each URL keeps one
     * row; null or empty URLs are ignored, logo is stored empty and logTime is the current time.
     */
    private static void upsertRecord(String table, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String key = UrlHasher.md5(url);
        Long logTime = new Date().getTime();

        database.execute("DELETE FROM " + table + " WHERE key=?", new Object[]{key});
        database.execute("INSERT INTO " + table + "(key,url,title,logo,logTime) VALUES(?,?,?,?,?)", key, url, title, "",
                logTime);
    }

    /**
     * An empty URL, or a query that returns no row, yields false.
     */
    public static Boolean isFavorite(String url) {
        if (TextUtils.isEmpty(url)) {
            return Boolean.valueOf(false);
        }

        String key = UrlHasher.md5(url);
        QueryResult rs = database.query("SELECT COUNT(*) num FROM favorites WHERE key=?", new String[]{key});
        if (rs.moveToNext()) {
            Boolean found = Boolean.valueOf(rs.getLong("num") > 0L);
            rs.close();
            return found;
        }
        rs.close();
        return Boolean.valueOf(false);
    }

    public static List<HistoryItem> historyList() {
        return queryItems("historys", 100);
    }

    public static void addFavorite(String url, String title) {
        upsertRecord("favorites", url, title);
    }

    public static void clearFavorites() {
        clearTable("favorites");
    }

    public static void removeFavorite(String url) {
        deleteByKey("favorites", url);
    }

    /**
     * If the URL is not a favorite, the UPDATE matches no row and nothing changes.
     */
    public static void updateFavoriteTitle(String url, String title) {
        String key = UrlHasher.md5(url);
        database.execute("UPDATE favorites SET title=? WHERE key=?", new Object[]{title, key});
    }

    public static String getValue(String key) {
        return getValue(key, "");
    }

    /**
     * Returns def both when no row exists and when the stored value is empty or null, so an empty
     * value can't be told apart from a missing key.
     */
    public static String getValue(String key, String def) {
        String table = key.indexOf("txt:") == 0 ? "txts" : "sets";
        QueryResult rs = database.query("SELECT val FROM " + table + " WHERE key=?", new String[]{key});
        String val = "";
        if (rs.moveToNext()) {
            val = rs.getString("val");
        }
        rs.close();
        return !TextUtils.isEmpty(val) ? val : def;
    }

    public static List<HistoryItem> favoriteList() {
        return queryItems("favorites", 0);
    }

    /**
     * Deletes every key beginning with prefix from the table the prefix selects.
     */
    public static void removeByPrefix(String prefix) {
        String table = prefix.indexOf("txt:") == 0 ? "txts" : "sets";
        database.execute("DELETE FROM  " + table + " WHERE key like ?", new Object[]{prefix + "%"});
    }

    /**
     * Deleting first keeps one row per key; an empty val only deletes, which getValue then reports
     * as absent.
     */
    public static void putValue(String key, String val) {
        String table;
        if (key.indexOf("txt:") == 0) {
            table = "txts";
        } else {
            table = "sets";
        }
        database.execute("DELETE FROM " + table + " WHERE key=?", new Object[]{key});
        if (val.length() > 0) {
            database.execute("INSERT INTO " + table + "(key,val) VALUES(?,?)", new Object[]{key, val});
        }
    }

    /**
     * Compiles the setting's text on first request and reuses it afterwards; putValue does not
     * touch the cache. If reading or compiling throws, the default is compiled and returned but
     * not cached, so the next call tries again.
     */
    public static Pattern getPattern(String key) {
        Pattern pattern;
        try {
            if (patternCache.containsKey(key)) {
                pattern = patternCache.get(key);
            } else {
                String patternText = getValue(key, "##");
                pattern = Pattern.compile(patternText);
                patternCache.put(key, pattern);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pattern = Pattern.compile("##");
        }
        return pattern;
    }

    private static void deleteByKey(String table, String url) {
        String key = UrlHasher.md5(url);
        database.execute("DELETE FROM " + table + " WHERE key=?", new Object[]{key});
    }

    private static void clearTable(String table) {
        database.execute("DELETE FROM " + table, new Object[0]);
    }

    /**
     * Opens the database named "h5db"; the version numbers passed to onUpgrade come from DbHelper.
     */
    static final class BrowserDbHelper extends org.noear.h5.sqlite.DbHelper {
        public BrowserDbHelper(Context context) {
            super(context, "h5db");
        }

        /**
         * Both settings tables are indexed on key because every lookup and delete filters on it.
         */
        private static void createTables(SQLiteDatabase db) {
            db.execSQL("create table sets (id integer primary key autoincrement,key varchar(40), val varchar(500));");
            db.execSQL("CREATE INDEX IX_sets_key ON sets (key);");

            db.execSQL("create table txts (id integer primary key autoincrement,key varchar(40), val text);");
            db.execSQL("CREATE INDEX IX_txts_key ON txts (key);");
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // A fresh database gets all four tables; the tag column in favorites is never written
            // by upsertRecord.
            db.execSQL("create table historys (id integer primary key autoincrement,key varchar(40), url varchar(200), title varchar(100),logo varchar(100), logTime long);");
            db.execSQL("create table favorites (id integer primary key autoincrement,key varchar(40), tag varchar(40), url varchar(200), title varchar(100),logo varchar(100), logTime long);");

            createTables(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade from version 1 adds the settings tables; other old versions get no
            // changes here.
            if (oldVersion == 1) {
                createTables(db);
            }
        }
    }
}
