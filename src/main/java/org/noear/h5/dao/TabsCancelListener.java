/*
 * Runs when a tab dialog is cancelled: it releases the holder only when var_tabs_del is "1",
 * clearing that flag first; otherwise the dialog stays in the holder and can be shown again.
 */
package org.noear.h5.dao;

import android.content.DialogInterface;

final class TabsCancelListener implements DialogInterface.OnCancelListener {
    private final DialogHolder holder;

    private TabsCancelListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (Settings.getSetting("var_tabs_del").equals("1")) {
            Settings.putSetting("var_tabs_del", "");
            holder.release();
        }
    }

    public static DialogInterface.OnCancelListener create(DialogHolder holder) {
        return new TabsCancelListener(holder);
    }
}
