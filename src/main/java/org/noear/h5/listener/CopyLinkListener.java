package org.noear.h5.listener;

import android.view.MenuItem;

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
        this.owner.runScript("H5CPY('" + H5WebView.jsString(owner.extraUrl) + "')");
        return true;
    }
}
