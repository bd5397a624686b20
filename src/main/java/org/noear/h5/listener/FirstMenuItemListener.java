package org.noear.h5.listener;

import android.view.MenuItem;

/**
 * Forwards every click to H5WebView.openLink, and its return value becomes the click
 * result.
 */
final class FirstMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final H5WebView activity;

    private FirstMenuItemListener(H5WebView activity) {
        this.activity = activity;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView activity) {
        return new FirstMenuItemListener(activity);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return H5WebView.openLink(activity);
    }
}
