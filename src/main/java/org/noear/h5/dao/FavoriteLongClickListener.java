/*
 * A long press on the favorite star shares the current page's title and URL instead of toggling
 * the favorite.
 */
package org.noear.h5.dao;

import android.view.View;

final class FavoriteLongClickListener implements View.OnLongClickListener {
    private final AddinBar panel;

    private FavoriteLongClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnLongClickListener create(AddinBar panel) {
        return new FavoriteLongClickListener(panel);
    }

    @Override
    public final boolean onLongClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        String url   = panel.activity.tabManager.currentTab.getUrl();
        String title = panel.activity.tabManager.currentTab.getTitle();
        AppUtil.shareText(panel.activity, title, url);

        // Returning true consumes the long press, so the favorite click does not also toggle.
        return true;
    }
}
