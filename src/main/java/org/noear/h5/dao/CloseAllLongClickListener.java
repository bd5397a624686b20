/*
 * A long press on the close button destroys every tab and starts over with one tab on the home
 * URL.
 */
package org.noear.h5.dao;

import android.view.View;

import org.noear.h5.listener.H5WebView;

final class CloseAllLongClickListener implements View.OnLongClickListener {
    private final AddinBar panel;

    private CloseAllLongClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnLongClickListener create(AddinBar panel) {
        return new CloseAllLongClickListener(panel);
    }

    @Override
    public final boolean onLongClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        TabManager tabManager = panel.activity.tabManager;
        tabManager.activity.frameView.removeAllViews();

        for (H5WebView tab : tabManager.tabs) {
            tab.onPause();
            tab.destroy();
        }

        tabManager.tabs.clear();
        tabManager.tabHistory.clear();
        // Cleared before addTab, which otherwise calls hide() on the tab just destroyed.
        tabManager.currentTab = null;
        tabManager.addTab(Settings.getHomeUrl());
        // Returning true consumes the long press, so the plain close click does not also fire.
        return true;
    }
}
