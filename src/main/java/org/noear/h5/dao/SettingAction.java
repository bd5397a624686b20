/*
 * A Runnable that writes one setting and then updates the live activity to match. Keys with a
 * colon after position 0 go to BrowserStore and the rest go to Settings; prefixes then pick which
 * parts of the UI are rebuilt. One key can trigger several steps, so a sys_ key refreshes the foot
 * bar and may also hit a switch case. The work touches views, so it must run on the UI thread.
 */
package org.noear.h5.dao;

import android.webkit.WebSettings;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;

final class SettingAction implements Runnable{

    private final String key;
    private final String value;
    private final WebActivity activity;

    public static Runnable create(String k,String v,WebActivity activity){
        return new SettingAction(k,v,activity);
    }

    private SettingAction(String k,String v,WebActivity activity){
        this.key = k;
        this.value = v;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String k = this.key;
        String v = this.value;
        WebActivity wa = activity;

        // Same routing as JsonUtil.getValue, so values written here read back there:
        // "set:btn:x:txt" goes to the store and "sys_night_mode" to settings.
        if (k.indexOf(":") > 0) {
            BrowserStore.putValue(k, v);

            // Add-in button keys rebuild the footer in order: the views are cleared, the add-in
            // bar is re-initialised, then the favorite icon is set from the current tab's URL.
            if (k.startsWith("set:addin:btn:")) {
                wa.footMenuContainer.removeAllViews();
                wa.addinBar.init();
                wa.addinBar.updateFavoriteIcon(wa.tabManager.currentTab.getUrl());
            }
        } else {
            Settings.putSetting(k, v);
        }

        // Clearing the pattern cache lets later getPattern calls see the new expression; helpers
        // already built keep the Pattern they read at construction.
        if (k.indexOf("txt:expr:") == 0) {
            BrowserStore.patternCache.clear();
        }

        // The foot bar is refreshed first, then per-key work follows. A key such as "sys_ua_add"
        // matches no case and reaches only the user-agent branch below.
        if (k.startsWith("sys_") || k.startsWith("set:btn:")) {
            wa.updateFootBar(true);

            switch (k) {
                case "sys_menu_left":
                    wa.updateFootBarGravity();
                    // The toolbar is re-initialised, then refreshed with lastUri cleared, the same
                    // pair used in ChromeClient.onProgressChanged.
                    wa.toolbarManager.init();
                    wa.toolbarManager.lastUri = null;
                    wa.toolbarManager.refresh();
                    break;
                case "sys_night_mode":
                    AppUtil.setBlackMode(wa);
                    break;
                case "sys_txt_zoom":
                    wa.tabManager.currentTab.getSettings().setTextZoom(Settings.getTextZoom());
                    break;
                case "sys_layout_reset":
                    // Read once, then applied to every open tab, not only the current one.
                    boolean isLayoutReset = Settings.isLayoutReset();
                    for (H5WebView view : wa.tabManager.tabs) {
                        if (isLayoutReset) {
                            view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        } else {
                            view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                        }
                    }
                    break;
                case "sys_fullscreen":
                    wa.setFullScreen(Settings.isFullscreen());
                    break;
                case "sys_tool_bar":
                    wa.toolbarManager.updateLayout();
                    break;
                case "sys_app_effect":
                    for (H5WebView view : wa.tabManager.tabs) {
                        view.applyEffect();
                    }
                    break;

                case "sys_no_img":
                    // noImages is static, so this changes image blocking for all tabs at once;
                    // only the exact value "1" turns it on.
                    WebViewHelper.noImages = Settings.getSetting(k).equals("1");
                    break;
            }

            // The prefix match covers both sys_ua and sys_ua_add, and every tab reapplies its
            // agent.
            if (k.startsWith("sys_ua")) {
                for (H5WebView view : wa.tabManager.tabs) {
                    view.helper.applyUserAgent();
                }
            } else if (k.startsWith("set:btn:")) {
                // Only button text keys need the toolbar redrawn.
                if (k.endsWith(":txt")) {
                    wa.toolbarManager.lastUri = null;
                    wa.toolbarManager.refresh();
                }
            }
        }

        // app_ui_ keys have no colon, so they were stored in Settings, and they never enter the
        // sys_ block above.
        if (k.indexOf("app_ui_") == 0) {
            wa.applyTheme();
        }
    }
}
