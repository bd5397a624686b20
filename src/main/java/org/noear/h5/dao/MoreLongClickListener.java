/*
 * A long press on the reload button runs the globally stored "set:btn:more:js" script in the
 * current tab.
 */
package org.noear.h5.dao;

import android.view.View;

final class MoreLongClickListener implements View.OnLongClickListener {
    private final AddinBar panel;

    private MoreLongClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnLongClickListener create(AddinBar panel) {
        return new MoreLongClickListener(panel);
    }

    @Override
    public final boolean onLongClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        String js = BrowserStore.getValue("set:btn:more:js");
        panel.activity.tabManager.currentTab.runScript(js);
        // Returning true consumes the event, so the reload click does not also run.
        return true;
    }
}
