/*
 * Runs the stored script of an add-in footer button in the current tab after hiding the footer.
 */
package org.noear.h5.dao;

import android.view.View;

final class AddinClickListener implements View.OnClickListener {
    private final AddinBar panel;

    private AddinClickListener(AddinBar panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(AddinBar panel) {
        return new AddinClickListener(panel);
    }

    @Override
    public final void onClick(View view) {
        panel.activity.tabManager.currentTab.requestFocus();
        panel.activity.hideFooter();

        try {
            // The tag needs at least four colon-separated parts: "set:addin:btn:foo" gives "foo"
            // and the key "txt:addin:fun:foo". A shorter or null tag throws inside the try and is
            // only printed.
            String name = view.getTag().toString().split(":")[3];
            String js   = BrowserStore.getValue("txt:addin:fun:" + name);
            panel.activity.tabManager.currentTab.runScript(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
