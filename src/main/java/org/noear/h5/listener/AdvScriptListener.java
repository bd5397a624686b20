/*
 * Menu-item click handler bound to one H5WebView, built only through create so callers receive it
 * as the plain listener interface.
 */
package org.noear.h5.listener;

import android.view.MenuItem;

/**
 * Forwards every click to H5WebView.runAdvScript, and its return value becomes the click
 * result.
 */
final class AdvScriptListener implements MenuItem.OnMenuItemClickListener {

    private final H5WebView owner;

    private AdvScriptListener(H5WebView owner) {
        this.owner = owner;
    }

    public static MenuItem.OnMenuItemClickListener create(H5WebView owner) {
        return new AdvScriptListener(owner);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // runAdvScript is static, so the owner is passed in as its argument.
        return H5WebView.runAdvScript(owner);
    }
}
