/*
 * Entry point for starting a download. When an external handler is configured in BrowserStore, the
 * URL goes straight to that activity; otherwise the user is asked through an input dialog whose
 * answer goes to DownloadConfirmListener.
 */
package org.noear.h5.download;

import android.content.Intent;
import android.net.Uri;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.BrowserStore;
import org.noear.h5.dao.Settings;
import org.noear.h5.listener.H5WebView;

public final class DownloadHandler {
    /**
     * Static state for the next download. DownloadTask reads these values and resets them to null,
     * so each value applies to one download only.
     */
    public static String mimeType = null;
    public static String contentDisposition = null;

    public static void startDownload(final H5WebView webView, final String url, final boolean picture) {
        String downCls = BrowserStore.getValue("set:addin:down:cls");
        String downOut = BrowserStore.getValue("set:addin:down:out");

        // indexOf > 0 requires "::" after at least one character. A URL that contains the
        // non-empty downOut text skips the external handler and falls back to the dialog.
        if (downCls.indexOf("::") > 0 && (downOut.length() == 0 || url.indexOf(downOut) < 0)) {
            WebActivity activity = webView.activity;

            // Expected shape is "category::package::class", e.g. "a::b::c" gives prm = [a, b, c].
            // With fewer parts, prm[2] throws inside the try and the alert path runs.
            String[] prm = downCls.split("::");

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(prm[0]);
                intent.setData(Uri.parse(url));
                intent.setClassName(prm[1], prm[2]);
                activity.startActivity(intent);
            } catch (Exception e) {
                String downAlert = BrowserStore.getValue("set:addin:down:alert", "");
                // The alert script runs in the current tab, and only if it is longer than four
                // characters.
                if (downAlert.length() > 4) {
                    activity.tabManager.currentTab.runScript(downAlert);
                }
            }
        } else {

            AppUtil.showInputDialog(webView.activity, Settings.getSetting("lang_17"), url, null, false, Settings.getSetting("lang_18"), Settings.getSetting("lang_19"), Settings.getSetting("lang_14"),
                    new DownloadConfirmListener(webView,url,picture));
        }
    }
}
