/*
 * Reloads the current tab from the footer, stopping any load in progress first.
 */
package org.noear.h5.dao;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    private final AddinBar panel;

    private ReloadClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(AddinBar panel) {
        return new ReloadClickListener(panel);
    }

    @Override
    public final void onClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        // Stopping first cancels the pending load, so the reload replaces it instead of running
        // alongside it.
        panel.activity.tabManager.currentTab.stopLoading();
        panel.activity.tabManager.currentTab.reload();
    }
}
