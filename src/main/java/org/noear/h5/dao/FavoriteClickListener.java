/*
 * Toggles the current page's favorite state from the footer star and sets the glyph to match.
 */
package org.noear.h5.dao;

import android.view.View;

final class FavoriteClickListener implements View.OnClickListener {
    private final AddinBar panel;

    private FavoriteClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(AddinBar panel) {
        return new FavoriteClickListener(panel);
    }

    @Override
    public final void onClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        // URL and title are read before the toggle. The stored state, not the button text, picks
        // the branch, so a stale star is corrected on the next tap.
        String url   = panel.activity.tabManager.currentTab.getUrl();
        String title = panel.activity.tabManager.currentTab.getTitle();

        // Toggles the favorite for the current URL and stores the page title with it.
        if (BrowserStore.isFavorite(url)) {
            BrowserStore.removeFavorite(url);
            panel.favoriteButton.setText(panel.starEmpty);
        } else {
            BrowserStore.addFavorite(url, title);
            panel.favoriteButton.setText(panel.starFilled);
        }
    }
}
