/*
 * Handles the answer from the download dialog for one URL. A confirm posts a DownloadTask to the
 * web view's UI queue, a "mid" button copies the URL and shows a toast, and any other answer does
 * nothing.
 */
package org.noear.h5.download;

import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.Settings;
import org.noear.h5.callback.TwoArgCallback;
import org.noear.h5.listener.H5WebView;

final class DownloadConfirmListener implements TwoArgCallback<Boolean, String> {
    private final H5WebView webView;
    private final String url;
    private final boolean picture;

    DownloadConfirmListener(H5WebView webView,String url,boolean picture){
        this.webView = webView;
        this.url = url;
        this.picture = picture;
    }

    @Override
    public final void accept(Boolean confirmed, String button) {
        if (confirmed) {
            // Posted rather than run inline, so the task runs after this dialog callback has
            // returned.
            webView.post(DownloadTask.create(webView, url, picture));
        } else {
            if("mid".equals(button)) {
                AppUtil.copyToClipboard(url);
                AppUtil.showToast(Settings.getSetting("lang_21"));
            }
        }
    }
}
