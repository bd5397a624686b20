/*
 * Passes WebView download requests to DownloadHandler, skipping those whose Content-Disposition
 * names an .htm file; the owning helper supplies the WebView.
 */
package org.noear.h5.dao;

import android.webkit.DownloadListener;

import org.noear.h5.download.DownloadHandler;

public final class DownloadStarter implements DownloadListener {
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A null disposition still downloads. One with ".htm" after position 0, such as
        // "attachment; filename=a.html", is ignored and gets no other handling here.
        if (contentDisposition == null || contentDisposition.indexOf(".htm") <= 0) {
            //保存下载信息
            DownloadHandler.contentDisposition = contentDisposition;
            DownloadHandler.mimeType = mimetype;
            DownloadHandler.startDownload(this.owner.webView, url,false);
        }
    }

    private final WebViewHelper owner;

    private DownloadStarter(WebViewHelper owner) {
        this.owner = owner;
    }

    public static DownloadListener create(WebViewHelper owner) {
        return new DownloadStarter(owner);
    }
}
