/*
 * Menu-item click handler bound to one H5WebView; clicks are handed to the static openLink with
 * the owner as its argument, so openLink alone decides the item's behaviour.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

/**
 * Forwards every click to H5WebView.openLink, and its return value becomes the click
 * result.
 */
final class OpenInNewTabListener implements MenuItem.OnMenuItemClickListener {

    private final H5WebView owner;

    private OpenInNewTabListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new OpenInNewTabListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return H5WebView.openLink(owner);
    }
}
