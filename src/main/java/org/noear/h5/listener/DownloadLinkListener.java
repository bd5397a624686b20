/*
 * Context-menu action that delegates to H5WebView.downloadLink, which starts a picture download of
 * the last long-pressed URL. Its result is returned as the handled flag.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

final class DownloadLinkListener implements MenuItem.OnMenuItemClickListener {
    private final H5WebView owner;

    private DownloadLinkListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new DownloadLinkListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.owner.downloadLink();
    }
}
