/*
 * Closes the current tab, or finishes the activity when only one tab is open.
 */
package org.noear.h5.dao;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private final AddinBar panel;

    private CloseClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(AddinBar panel) {
        return new CloseClickListener(panel);
    }

    @Override
    public final void onClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        if (panel.activity.tabManager.size() > 1) {
            panel.activity.tabManager.closeCurrentTab();
        } else {
            // With one tab left, the list is emptied and the activity finishes without calling
            // closeCurrentTab, so that tab is not destroyed here.
            panel.activity.tabManager.tabs.clear();
            panel.activity.finish();
        }
    }
}
