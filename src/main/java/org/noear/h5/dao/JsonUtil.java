/*
 * Helpers for the JavaScript-facing side. They read a value from the store or from settings by key
 * shape, show a tip toast, and write history items or stored keys as JSON array strings with
 * android.util.JsonWriter. On a serialising error the trace is printed and whatever was already
 * written is returned.
 */
package org.noear.h5.dao;

import android.util.JsonWriter;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.noear.h5.model.DownloadInfo;
import org.noear.h5.model.HistoryItem;

public final class JsonUtil {

    // 带冒号的键从存储读取，否则从设置读取
    public static String getValue(String key, String def) {
        // A key with a colon at position 0, such as ":x", goes to Settings, as do keys with no
        // colon; "txt:js:a" is read from BrowserStore.
        return key.indexOf(":") > 0 ? BrowserStore.getValue(key, def) : Settings.getStringSetting(key, def);
    }

    /**
     * Returns "" for a null date or when formatting throws, so the "t" field is always a string.
     */
    private static String formatDate(Date date, String pattern) {
        String result = "";
        try {
            result = date == null ? "" : new SimpleDateFormat(pattern).format(date);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Each history item becomes an object with id, u, n and t. A null title is replaced by the
     * lang_4 setting text, and the time is formatted as yyyy-MM-dd HH:mm:ss.
     */
    public static String toJson(List<HistoryItem> list) {
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);
        try {
            jsonWriter.beginArray();
            for (HistoryItem record : list) {
                jsonWriter.beginObject();
                jsonWriter.name("id").value(record.id);
                jsonWriter.name("u").value(record.url);
                jsonWriter.name("n").value(record.title == null ? Settings.getSetting("lang_4") : record.title);
                jsonWriter.name("t").value(formatDate(record.time, "yyyy-MM-dd HH:mm:ss"));
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            // Closing flushes the writer. If an exception is thrown before this, the partial text
            // is still returned and may not be valid JSON.
            jsonWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return writer.toString();
    }

    public static void showTip() {
        AppUtil.showToast(Settings.getSetting("lang_3"));
    }

    /**
     * Only the flag value "1" turns on the boolean passed to BrowserStore.queryKeys; any other
     * value, including null, passes false.
     */
    public static String getListJson(String key, String flag) {
        List<DownloadInfo> list = BrowserStore.queryKeys(key, "1".equals(flag));
        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);
        try {
            jsonWriter.beginArray();
            for (DownloadInfo item : list) {
                jsonWriter.beginObject();
                jsonWriter.name("k").value(item.name);
                // When an item has no description, "v" is left out rather than written as null.
                if (item.description != null) {
                    jsonWriter.name("v").value(item.description);
                }
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return writer.toString();
    }
}
