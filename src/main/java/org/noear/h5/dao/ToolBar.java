/*
 * Builds the bottom tool bar inside R.id.toolBar and keeps it in step with the current tab. init()
 * fills the bar with equal-width back, forward, H5 and tabs buttons, plus a menu button placed
 * first or last by Settings.isMenuLeft(). It then calls updateLayout(), which switches between a
 * docked bar and a floating footer. refresh() relabels the buttons when the current page's URI
 * changes. runButtonScript() looks up a script the same way: page key first, then host key, then
 * the global setting. updateNavigationState() dims back and forward when the tab cannot move that
 * way.
 */
package org.noear.h5.dao;

import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.download.UrlHasher;
import org.noear.h5.listener.H5WebView;
import org.noear.h999.R;

// Bottom tool bar: back, forward, H5, tabs and menu buttons; labels can be customized per URL

public final class ToolBar {
    public  LinearLayout buttonBar;
    TextView     backButton;
    TextView     forwardButton;
    TextView     homeButton;
    TextView     tabsButton;
    TextView     menuButton;
    /**
     * The URI whose labels were last applied; refresh() does nothing while the current URI still
     * equals it.
     */
    public Uri         lastUri = null;

    public final WebActivity activity;

    public ToolBar(WebActivity activity) {
        this.activity = activity;
    }

    /**
     * Each button gets weight 1 in a MATCH_PARENT slot, so all buttons share the bar's width
     * equally. The size is set in dip units. A null listener leaves the button without a click
     * handler.
     */
    private TextView addButton(String title, int sp, View.OnClickListener listener) {
        TextView  btn    = new TextView(activity);
        btn.setText(title);
        btn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.setMargins(0, 0, 0, AppUtil.dpToPx(0));
        this.buttonBar.addView(btn, params);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
        if (listener != null) btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * Looks up a label from most to least specific. For name "bk" it tries "set:" plus the page
     * key built with suffix "btn:bk:txt:", then the host key, then "set:btn:bk:txt" with the
     * built-in fallback. A null uri goes straight to the global lookup.
     */
    private static void applyButtonText(TextView button, Uri uri, String name, String fallback) {
        String label = "";

        // 优先级1: URL/Domain 具体的工具栏定制
        if (uri != null) {
            label = BrowserStore.getValue("set:" + UrlHasher.buildPageKey(uri, "btn:" + name + ":txt:"));
            if (label.length() == 0) {
                label = BrowserStore.getValue("set:" + UrlHasher.buildHostKey(uri, "btn:" + name + ":txt:"));
            }
        }

        // 优先级2: 用户配置的全局默认值, 否则内置默认值 (fallback)
        if (label.length() == 0) {
            label = BrowserStore.getValue("set:btn:" + name + ":txt", fallback);
        }

        // 仅在非空时更新文字
        if (label.length() > 0) {
            button.setText(label);
        }
    }

    public final void init() {
        this.buttonBar = activity.findViewById(R.id.toolBar);
        // Clickable so touches in gaps between buttons are taken by the bar. removeAllViews lets
        // init() run again without duplicating buttons.
        this.buttonBar.setClickable(true);
        this.buttonBar.removeAllViews();

        if (Settings.isMenuLeft()) {
            // The menu button gets no label and a no-op click handler. Creating it first or last
            // puts it at the left or right end.
            this.menuButton = addButton("", 30, NoOpClickListener.getInstance());
        }

        this.backButton = addButton("≺", 22, BackClickListener.create(this));
        this.forwardButton = addButton("≻", 22, ForwardClickListener.create(this));
        this.homeButton = addButton("H5", 22, HomeClickListener.create(this));
        this.tabsButton = addButton("❏", 22, TabsClickListener.create(this));

        if (!Settings.isMenuLeft()) {
            this.menuButton = addButton("", 30, NoOpClickListener.getInstance());
        }

        // Applies the docked or floating layout for the current setting.
        this.updateLayout();
    }

    /**
     * Runs the script bound to a tool bar button in the current tab. Page and host entries use the
     * "txt:" prefix, and the global entry is "set:btn:<name>:js". There is no fallback, so the
     * script can be empty. currentTab must be non-null.
     */
    final void runButtonScript(String btnName) {
        H5WebView webView = activity.tabManager.currentTab;

        Uri    uri    = webView.getUri();
        String script = BrowserStore.getValue("txt:" + UrlHasher.buildPageKey(uri, "btn:" + btnName + ":js:"));
        if (script.length() == 0) {
            script = BrowserStore.getValue("txt:" + UrlHasher.buildHostKey(uri, "btn:" + btnName + ":js:"));
        }
        if (script.length() == 0) {
            script = BrowserStore.getValue("set:btn:" + btnName + ":js");
        }

        webView.runScript(script);
    }

    public final void updateNavigationState() {
        if (Settings.isToolBarShown()) {
            // Read on each call so theme changes apply. Enabled directions use the configured
            // color. A disabled direction turns "#RRGGBB" into "#44RRGGBB", the same color at
            // alpha 0x44.
            String conf = Settings.getStringSetting("app_ui_btntxt", "#000000");
            if (this.activity.tabManager.currentTab.canGoBack()) {
                backButton.setTextColor(Color.parseColor(conf));
            } else {
                backButton.setTextColor(Color.parseColor(conf.replace("#", "#44")));
            }
            if (this.activity.tabManager.currentTab.canGoForward()) {
                forwardButton.setTextColor(Color.parseColor(conf));
            } else {
                forwardButton.setTextColor(Color.parseColor(conf.replace("#", "#44")));
            }
        }
    }

    public final void applyTheme() {
        // Guards updateNavigationState, which dereferences currentTab, before any tab exists.
        if (this.activity.tabManager.currentTab != null) {
            updateNavigationState();
        }
    }

    public final void updateLayout() {
        // Both views must carry RelativeLayout params, or these casts fail.
        RelativeLayout.LayoutParams footBarParams  = (RelativeLayout.LayoutParams) this.activity.footBar.getLayoutParams();
        RelativeLayout.LayoutParams  frameViewParams = (RelativeLayout.LayoutParams) this.activity.frameView.getLayoutParams();

        if (Settings.isToolBarShown()) {
            footBarParams.setMargins(0, 0, 0, 0);
            // Docked mode: the footer sits flush, and frameView leaves 50dp at the bottom above
            // the visible bar.
            frameViewParams.setMargins(0, 0, 0, AppUtil.dpToPx(50));
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            // Floating mode: the footer is inset 20dp at the sides and 40dp from the bottom,
            // frameView fills the space, and GONE takes the bar out of layout.
            footBarParams.setMargins(AppUtil.dpToPx(20), 0, AppUtil.dpToPx(20), AppUtil.dpToPx(40));
            frameViewParams.setMargins(0, 0, 0, 0);
            buttonBar.setVisibility(View.GONE);
        }

        this.activity.updateFootBarGravity();
    }

    public final void refresh() {
        Uri uri = null;
        // With no tab, uri stays null and refresh returns early.
        if (this.activity.tabManager.currentTab != null) {
            uri = this.activity.tabManager.currentTab.getUri();
        }

        // 只有 uri 变化时才更新
        if (uri == null || uri.equals(this.lastUri)) {
            return;
        }

        // Only non-null URIs are stored, so a null URI keeps the previous value.
        this.lastUri = uri;

        // The keys "bk", "fw", "h5" and "tabs" pair with the glyphs init() used, so a page without
        // custom labels gets the defaults back. The menu button is never relabeled.
        applyButtonText(backButton, uri, "bk", "≺");
        applyButtonText(forwardButton, uri, "fw", "≻");
        applyButtonText(homeButton, uri, "h5", "H5");
        applyButtonText(tabsButton, uri, "tabs", "❏");
    }
}
