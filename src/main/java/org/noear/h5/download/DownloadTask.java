/*
 * Enqueues one download with the system DownloadManager. It first checks write permission; without
 * it, the URL is parked on the activity and the task stops. Otherwise it builds a request, taking
 * the MIME type and file name hints from DownloadHandler's static fields, clears those fields, and
 * saves to the public Pictures or Downloads folder.
 */
package org.noear.h5.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.Settings;
import org.noear.h5.listener.H5WebView;
import org.noear.h5.model.DownloadInfo;

final class DownloadTask implements Runnable {
    private final H5WebView webView;
    private final String url;
    private final boolean picture;

    private DownloadTask(H5WebView webView,String url,boolean picture){
        this.webView = webView;
        this.url = url;
        this.picture = picture;
    }

    public static Runnable create(H5WebView webView,String url,boolean picture){
        return new DownloadTask(webView,url,picture);
    }

    @Override
    public final void run() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When requestPermission returns false, the request is stored in activity.pendingDownload
        // with name and description left null, and nothing is enqueued.
        if (!AppUtil.requestPermission(webView.activity, 125, permissions)) {
            DownloadInfo dl = new DownloadInfo();
            dl.url = url;
            dl.picture = picture;
            webView.activity.pendingDownload = dl;
            return;
        }

        DownloadManager downloadManager = (DownloadManager) webView.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            final Uri uri = Uri.parse(url);
            final DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();

            // With no stored MIME type, one is derived from the URL extension, e.g. ".../a.pdf"
            // gives "pdf" and then "application/pdf". An unknown extension gives null.
            if (DownloadHandler.mimeType == null) {
                final String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
                final String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromUrl);

                request.setMimeType(mimeTypeFromExtension);
            } else {
                request.setMimeType(DownloadHandler.mimeType);
            }

            // Passes the static mimeType, not the one derived above, so with no stored value the
            // name comes from the URL and contentDisposition alone.
            String fileName = URLUtil.guessFileName(url, DownloadHandler.contentDisposition, DownloadHandler.mimeType);
            // Cleared right after use, so the next download does not inherit this one's header
            // values.
            DownloadHandler.contentDisposition = null;
            DownloadHandler.mimeType = null;

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);

            // picture selects Pictures over Downloads; the image context menu passes true.
            request.setDestinationInExternalPublicDir(picture ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS, fileName);

            downloadManager.enqueue(request);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AppUtil.showToast(Settings.getSetting("lang_22"));
        }
    }
}
