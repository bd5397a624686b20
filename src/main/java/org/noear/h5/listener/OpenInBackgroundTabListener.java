/*
 * Menu-item click handler bound to one H5WebView, built only through create; the static
 * openInBackgroundTab receives the owner as its argument, so that method alone decides what a
 * click does.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

/**
 * Forwards every click to H5WebView.openInBackgroundTab, and its return value becomes the click
 * result.
 */
final class OpenInBackgroundTabListener implements MenuItem.OnMenuItemClickListener {

    private final H5WebView owner;

    private OpenInBackgroundTabListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new OpenInBackgroundTabListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return H5WebView.openInBackgroundTab(owner);
    }
}
