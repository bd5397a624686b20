/*
 * Context-menu action that copies the web view's last long-pressed URL (extraUrl) to the clipboard
 * and shows that URL in a toast.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

import org.noear.h5.dao.AppUtil;

final class CopyLinkListener implements MenuItem.OnMenuItemClickListener {
    private final H5WebView owner;

    private CopyLinkListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new CopyLinkListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AppUtil.copyToClipboard(this.owner.extraUrl);
        AppUtil.showToast(this.owner.extraUrl);

        // Returning true marks the click as handled, so no other handler runs.
        return true;
    }
}
