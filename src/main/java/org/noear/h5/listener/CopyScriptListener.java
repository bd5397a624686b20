/*
 * Menu-item click handler that has its owning H5WebView run an H5CPY script call built from the
 * view's extraUrl.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

final class CopyScriptListener implements MenuItem.OnMenuItemClickListener {
    private final H5WebView owner;

    private CopyScriptListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new CopyScriptListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // extraUrl passes through jsString before it is placed inside single quotes, and the click
        // is always reported as handled.
        this.owner.runScript("H5CPY('" + H5WebView.jsString(owner.extraUrl) + "')");
        return true;
    }
}
