/*
 * One stateless shared instance recolors any footer TextView as it gains or loses focus.
 */
package org.noear.h5.dao;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

final class ButtonFocusListener implements View.OnFocusChangeListener {
    private static final ButtonFocusListener INSTANCE = new ButtonFocusListener();

    private ButtonFocusListener() {}

    public static View.OnFocusChangeListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        TextView btn  = (TextView) view;
        // Read on every change so a new theme color applies without rebuilding buttons. For focus,
        // "#RRGGBB" becomes "#44RRGGBB", which parseColor reads as the same color at alpha 0x44.
        String   conf = Settings.getStringSetting("app_ui_btntxt", "#000000");
        if (hasFocus) {
            btn.setTextColor(Color.parseColor(conf.replace("#", "#44")));
        } else {
            btn.setTextColor(Color.parseColor(conf));
        }
    }
}
