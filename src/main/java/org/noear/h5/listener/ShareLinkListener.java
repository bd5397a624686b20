package org.noear.h5.listener;

import android.view.MenuItem;

import org.noear.h5.dao.AppUtil;

final class ShareLinkListener implements MenuItem.OnMenuItemClickListener {
    private final H5WebView owner;

    private ShareLinkListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new ShareLinkListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AppUtil.copyToClipboard(this.owner.extraUrl);
        AppUtil.showToast(this.owner.extraUrl);

        return true;
    }
}
