/*
 * Typed access to string-valued preferences stored in a private file named "setting", plus a few
 * process-wide fields. loadPrefs must be called before any getter or putter; otherwise prefs is
 * null. Every value is stored as a string. Getters treat a missing or empty value as their
 * default, and flags are on only when the value is "1".
 */
package org.noear.h5.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import org.noear.h5.App;

public final class Settings
{
    static SharedPreferences prefs;
    public static String defaultUserAgent;
    public static String currentUrl;

    /**
     * An in-memory override that forces the tool bar hidden no matter what is stored.
     */
    public static boolean toolBarDisabled = false;

    public static void loadPrefs(){
        prefs = App.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static String getSetting(final String key) {
        // Returns "" when the key is missing or empty, so callers never get null from here.
        return getStringSetting(key, "");
    }

    public static String getStringSetting(final String key, String def) {
        String temp = prefs.getString(key, def);

        // An empty stored value is treated like a missing one and falls back to def.
        if (TextUtils.isEmpty(temp)) {
            return def;
        } else {
            return temp;
        }
    }

    public static int getIntSetting(String key) {
        String temp = getStringSetting(key, "");
        if (temp.length() == 0) {
            // Missing values default to 8; a stored value that is not a number throws
            // NumberFormatException.
            return 8;
        } else {
            return Integer.parseInt(temp);
        }
    }

    public static int getColorSetting(String key, String def) {
        String temp = getStringSetting(key, def);
        // Values of 3 characters or fewer fall back to def. Longer values that are not valid
        // colors make parseColor throw.
        if (temp.length() > 3) {
            return Color.parseColor(temp);
        } else {
            return Color.parseColor(def);
        }
    }

    public static void setHideButton(Boolean state){
        putSetting("sys_hide_btn", state ? "1" : "0");
    }

    public static void putSetting(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to storage synchronously, so the value has been saved when this returns.
        editor.commit();
    }

    public static boolean isFullscreen(){
        String temp = getStringSetting("sys_fullscreen", "1");

        return temp.equals("1");
    }

    public static String getHomeUrl() {
        return getStringSetting("sys_app_home_url", "https://h5.example/");
    }

    public static boolean isLayoutReset(){
        String temp = getStringSetting("sys_layout_reset", "1");

        return temp.equals("1");
    }

    public static Boolean isToolBarShown() {
        if (toolBarDisabled) {
            return false;
        } else {
            return "1".equals(getStringSetting("sys_tool_bar", "0"));
        }
    }

    public static Boolean isPrivateMode() {
        return "1".equals(getStringSetting("sys_private_mode", "0"));
    }

    public static Boolean isHideButton(){
        return "1".equals(getStringSetting("sys_hide_btn", "0"));
    }

    public static int getTextZoom(){
        // A missing value gives 100; a non-numeric stored value throws.
        return Integer.parseInt(getStringSetting("sys_txt_zoom", "100"));
    }

    public static boolean isMenuLeft(){
        return getStringSetting("sys_menu_left", "").equals("1");
    }

    public static String getSearchUrl(String keyword){
        String url = getStringSetting("sys_search_engine_url", "");

        // Every "%s" in the stored template is replaced by the keyword exactly as given. With no
        // engine configured, the result is an empty string.
        return url.replace("%s", keyword);
    }

}
