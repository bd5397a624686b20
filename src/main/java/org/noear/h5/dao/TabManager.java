/*
 * Keeps the open tabs of one WebActivity and tracks which one is shown. Every tab is an H5WebView
 * added to the activity's frameView, and the previous tab is hidden whenever another becomes
 * current. tabs doubles as a recency list: switchTo moves a tab to its end, and closeCurrentTab
 * falls back to its last element. tabHistory keeps creation order.
 */
package org.noear.h5.dao;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;

//支持多窗口操作

public final class TabManager {
    public  H5WebView          currentTab  = null;
    public  List<H5WebView> tabs        = new ArrayList<>();
    public  List<H5WebView> tabHistory = new ArrayList<>();
    public  WebActivity    activity;

    public TabManager(WebActivity activity) {
        this.activity = activity;
    }

    //获取标签数量
    public final int size() {
        return this.tabs.size();
    }

    //切换标签
    public final void switchTo(int index) {
        // Requires currentTab to be non-null and index to be a valid position in tabs. For
        // example, with tabs [A, B, C], switchTo(0) leaves [B, C, A] with A current.
        if (index == this.currentTab.pageIndex)
            return;

        H5WebView target = this.tabs.get(index);
        this.tabs.remove(index);
        this.tabs.add(target);

        // Removing and re-adding makes target the last child of frameView.
        this.activity.frameView.removeView(target);
        this.activity.frameView.addView(target);

        this.currentTab.hide();
        this.currentTab = target;
        this.currentTab.resume();
    }

    //添加一个标签
    public final void addTab(String url) {
        H5WebView tab = new H5WebView(this.activity);
        tab.initialUrl = url;
        this.activity.frameView.addView(tab);

        // currentTab is null after closing all tabs or the last tab, so there is nothing to hide.
        if (this.currentTab != null) {
            this.currentTab.hide();
        }

        this.tabs.add(tab);
        this.tabHistory.add(tab);
        this.currentTab = tab;
        this.activity.hideFooter();
        this.currentTab.focus();
        this.currentTab.helper.loadUrl(url);

        // When the tool bar is hidden, the footBar is made visible instead.
        if (!Settings.isToolBarShown()) {
            AppUtil.showViews(new View[]{this.activity.footBar});
        }
    }

    //关闭当前标签
    public final void closeCurrentTab() {
        this.currentTab.hide();

        this.tabs.remove(this.currentTab);
        this.tabHistory.remove(this.currentTab);
        this.activity.frameView.removeView(this.currentTab);
        this.currentTab.destroy();

        if (this.tabs.size() > 0) {
            // The last element of tabs is the tab most recently added or switched to. When none
            // remain, currentTab is null and must not be used until addTab runs.
            this.currentTab = this.tabs.get(this.tabs.size() - 1);
            this.currentTab.resume();
        } else {
            this.currentTab = null;
        }
    }
}
