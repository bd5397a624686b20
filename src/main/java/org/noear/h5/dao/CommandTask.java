/*
 * Runs one maintenance command, chosen by a string code, against the given H5WebView or the shared
 * BrowserStore. Codes that clear WebView data, stored history, favorites or text entries end with
 * JsonUtil.showTip(). The screenshot and back codes return before that point, and the shortcut
 * code first sends a launcher broadcast. create() hides the constructor and hands the task out as
 * a plain Runnable.
 */
package org.noear.h5.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;
import org.noear.h999.R;

final class CommandTask implements Runnable {
    private final String    command;
    private final H5WebView browser;

    private CommandTask(String command, H5WebView browser) {
        this.command = command;
        this.browser = browser;
    }

    public static Runnable create(String command, H5WebView browser) {
        return new CommandTask(command, browser);
    }

    @Override
    public final void run() {
        switch (command) {
            case "2":
                browser.clearFormData();
                break;

            case "3":
                WebViewHelper.clearCookies();
                break;

            case "1":
                // Passing true also removes the disk cache. clearHistory empties the back/forward
                // list, and clearMatches removes find-in-page highlights.
                browser.clearCache(true);
                browser.clearHistory();
                browser.clearMatches();
                break;

            case "11":
                BrowserStore.clearHistory();
                break;

            case "12":
                BrowserStore.clearFavorites();
                break;

            case "21":
                BrowserStore.removeByPrefix("txt::");
                break;

            // Only "89" and "92" return early. Every other case, unknown codes included, reaches
            // showTip below.
            case "89":
                // return here to skip JsonUtil.showTip()
                AppUtil.saveScreenshot(browser);
                return;

            case "92":
                browser.activity.onBackPressed();
                return;

            case "95":
                Activity activity = browser.activity;
                String   title    = browser.getTitle();
                String   url      = browser.getUrl();

                // Builds the launcher shortcut broadcast from the current page. "duplicate" false
                // asks the launcher not to add a second icon of the same name. The inner intent
                // reopens WebActivity with extras cmd=1 and the page URL.
                Intent    intent  = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                Parcelable s_icon = Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher);
                intent.putExtra("duplicate", false);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, s_icon);

                Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
                shortcutIntent.setClass(activity, WebActivity.class);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shortcutIntent.putExtra("cmd", 1);
                shortcutIntent.putExtra("url", url);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

                activity.sendBroadcast(intent);
                break;

            default:
                break;
        }

        // Runs for every command that does not return early
        JsonUtil.showTip();
    }
}
