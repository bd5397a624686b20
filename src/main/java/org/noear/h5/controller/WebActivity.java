/*
 * Runs a tabbed WebView browser screen. onCreate inflates the layout, builds the tab, toolbar and
 * add-in managers, adds a scrolling foot menu behind a "..." button, picks a start URL from the
 * launching intent and opens it as the first tab. Later intents, key and back presses, activity
 * results and permission results act on tabManager.currentTab, which most methods dereference
 * without a null check, so they need onCreate to have run. Shared state lives in static Settings
 * fields such as currentUrl and toolBarDisabled; toolBarDisabled is always set just before
 * toolbarManager.updateLayout is called. A layout listener watches the keyboard height to hide or
 * restore the foot bar.
 */
package org.noear.h5.controller;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.noear.h5.UrlRouter;
import org.noear.h5.dao.AddinBar;
import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.DialogManager;
import org.noear.h5.dao.Settings;
import org.noear.h5.dao.TabManager;
import org.noear.h5.dao.ToolBar;
import org.noear.h5.download.DownloadHandler;
import org.noear.h5.listener.H5WebView;
import org.noear.h5.model.DownloadInfo;
import org.noear.h5.model.HistoryItem;
import org.noear.h999.R;

/**
 * Main activity displaying the WebView browser with navigation toolbar.
 */
public class WebActivity extends Activity {

    //view
    public FrameLayout frameView;
    public LinearLayout footBar;
    public LinearLayout footMenuContainer;
    public ScrollView footScroll;
    public LinearLayout nightOverlay;
    public LinearLayout progressBar;
    public RelativeLayout mainView;
    /**
     * Built by addinBar in onCreate. A tap toggles footScroll, and a long press shows the current
     * tab's URL and copies it.
     */
    TextView moreButton;

    // managers
    public TabManager tabManager = null;
    public ToolBar toolbarManager = null;
    public AddinBar addinBar = null;

    /**
     * Root view height minus mainView height from the last layout pass. Footer changes happen only
     * when this value changes.
     */
    int lastKeyboardHeight;
    /**
     * Cleared at the end of onBackPressed on every path except the one that shows the toast, so
     * exiting needs two back presses in a row.
     */
    boolean exitPending = false; //press back confirm exit

    Boolean onHomeUrl = false;
    public boolean pageFinished = false;
    public boolean scriptsInjected = false;

    /** Holds a pending download when permission request is in flight. */
    public DownloadInfo pendingDownload;


    //显示页底
    final void showFooter() {
        AppUtil.showViews(footScroll);
    }

    //隐藏页底
    public final void hideFooter() {
        AppUtil.hideViews(footScroll);
    }

    //重定义：主视器
    public final FrameLayout getDecorFrame() {
        // The cast throws ClassCastException if the window's decor view is not a FrameLayout.
        return (FrameLayout) getWindow().getDecorView();
    }

    /**
     * Applies the configured foot bar gravity (left or right).
     */
    public final void updateFootBarGravity() {
        // removeRule exists only from API 17, so on older devices the foot bar keeps the alignment
        // from the layout XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) footBar.getLayoutParams());
            if (Settings.isMenuLeft()) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // Setting the params again makes the changed alignment rules take effect in a new
            // layout pass.
            footBar.setLayoutParams(params);
        }
    }

    /**
     * Records the current URL and checks whether it is the home URL.
     * Also triggers favorite icon update.
     */
    public final void applyUrl(String url){
        Settings.currentUrl = url;
        // onHomeUrl takes the result of AppUtil.isHomeUrl, and onBackPressed reapplies the theme
        // and footer only when it is true.
        this.onHomeUrl = AppUtil.isHomeUrl(url);
        addinBar.updateFavoriteIcon(url);
    }

    /**
     * Toggles Android fullscreen mode.
     * @param enabled true to enter fullscreen, false to exit
     */
    public final void setFullScreen(boolean enabled) {
        if (enabled) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds a list of HistoryItem from the current tab set.
     */
    public final List<HistoryItem> buildTabList(){
        // Every tab's pageIndex is first set to its current position in tabs. The items then
        // follow tabHistory order, with index and id both set to that position. For example, tabs
        // [A,B,C] with tabHistory [C,A] give items with index 2 and then 0.
        List<HistoryItem> list = new ArrayList<>();

        //renumber the tabs
        int i = 0;
        for (H5WebView tab : tabManager.tabs) {
            tab.pageIndex = i;
            i++;
        }

        for (H5WebView tab : tabManager.tabHistory) {
            int index = tab.pageIndex;
            HistoryItem item = new HistoryItem();
            item.index = index;
            item.id = index;
            item.title = tab.helper.lastTitle;
            item.icon = tab.helper.icon;
            item.url = tab.helper.lastUrl;
            list.add(item);
        }
        return list;
    }

    /**
     * Updates the footer bar visibility and layout adjacent views.
     * @param visible true to show, false to hide
     */
    public final void  updateFootBar(boolean visible) {
        //no settings,hide by requestparam
        if (Settings.isHideButton() || !visible) {
            // The hide-button setting overrides the caller, so visible=true can still end up
            // hiding the bar.
            visible = false;
        }

        if (Settings.isToolBarShown()) {
            AppUtil.setViewsVisible(visible, toolbarManager.buttonBar);

            // frameView gets a 50dp bottom margin while the toolbar buttons are visible and no
            // margin when they are hidden.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarManager.activity.frameView.getLayoutParams();
            if (!visible) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, AppUtil.dpToPx(50));
            }
        }

        // The foot bar follows the final visible flag whether or not the toolbar is shown.
        AppUtil.setViewsVisible(visible, footBar);
    }

    //刷新本页颜色设置
    public final void applyTheme(){
        //app_ui_bg
        //app_ui_stbar
        //app_ui_btnbg
        //app_ui_btntxt
        //app_ui_pgbar

        int color_back    = Settings.getColorSetting("app_ui_pgbar", "#dedede");
        // Each colour comes from Settings by key, with the given hex string used as the default.
        progressBar.setBackgroundColor(color_back);


        //footerbar
        int color_btn     = Settings.getColorSetting("app_ui_btnbg", "#aadedede");
        footBar.setBackgroundColor(color_btn);
        int colortxt      = Settings.getColorSetting("app_ui_btntxt","#000000");
        moreButton.setTextColor(colortxt);

        LinearLayout menuView = footMenuContainer;
        // Every child of footMenuContainer is cast to TextView, so any other child view would
        // throw ClassCastException here.
        for(int i=0,l=menuView.getChildCount();i<l;i++){
            ((TextView)menuView.getChildAt(i)).setTextColor(colortxt);
        }

        //stbar
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            color_back    = Settings.getColorSetting("app_ui_stbar","#888888");
            Window window = this.getWindow();
            window.setStatusBarColor(color_back);
        }

        //main bg
        color_back    = Settings.getColorSetting("app_ui_bg", "#ffffff");
        mainView.setBackgroundColor(color_back);

        //toolbar
        toolbarManager.buttonBar.setBackgroundColor(color_btn);
        for(int i=0,l=toolbarManager.buttonBar.getChildCount();i<l;i++){
            ((TextView)toolbarManager.buttonBar.getChildAt(i)).setTextColor(colortxt);
        }

        // Runs after the button colours above have been set, so the toolbar manager applies its
        // own theme work last.
        toolbarManager.applyTheme();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // File chooser: the callback gets null when the result is not OK or has no intent. It is
        // then cleared, so a repeated result is stopped by the null check.
        if (requestCode == 205) {
            // File chooser result
            if (tabManager.currentTab.helper.fileUploadCallback == null) {
                return;
            }
            Uri u = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            tabManager.currentTab.helper.fileUploadCallback.onReceiveValue(u);
            tabManager.currentTab.helper.fileUploadCallback = null;
        }

        // Walks the extras in keySet order and opens only the first String value starting with
        // "http" or "ftp", which also covers "https" and "ftps". Bundle.getString gives null for
        // values that are not Strings, so those are skipped.
        if (requestCode == 911) {
            // External URL scheme dispatch
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    for (String k : keys) {
                        String link = bundle.getString(k);
                        if (link != null && (link.startsWith("http") || link.startsWith("ftp"))) {
                            UrlRouter.openUrl(this, link);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // The footer is hidden and loading is stopped before any navigation decision.
        hideFooter();
        progressBar.setVisibility(View.GONE);
        tabManager.currentTab.stopLoading();
        if (tabManager.currentTab.canGoBack()) {
            // onHomeUrl still reflects the page being left, because goBack has not run yet.
            if (onHomeUrl) {
                applyTheme();

                updateFootBar(true);
            }

            if (tabManager.currentTab.canGoBack()) {
                tabManager.currentTab.goBack();
            } else {
                tabManager.closeCurrentTab();
            }
        } else {
            // With no back history, extra tabs are closed one at a time before exit is offered.
            if (tabManager.size() > 1) {
                tabManager.closeCurrentTab();
            } else {
                if (exitPending) {
                    tabManager.tabs.clear();
                    tabManager.tabHistory.clear();
                    finish();
                } else {
                    exitPending = true;
                    // Returning here skips the reset at the end, so exitPending stays true for the
                    // next press.
                    AppUtil.showToast(Settings.getSetting("lang_2"));
                    return;
                }
            }

        }
        exitPending = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies only when the app is not set to full screen. It checks the requested
        // orientation, not newConfig. Requested landscape turns full screen on, and any other
        // value, including unspecified, turns it off.
        if (!Settings.isFullscreen()) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setFullScreen(true);
            } else {
                setFullScreen(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView, so the first layout already uses full-screen
        // mode.
        if (Settings.isFullscreen()) {
            setFullScreen(true);
        }

        setContentView(R.layout.activity_web);

        tabManager = new TabManager(this);
        toolbarManager = new ToolBar(this);
        addinBar  = new AddinBar(this);


        frameView = findViewById(R.id.frmView);
        mainView = findViewById(R.id.mainView);
        footBar = findViewById(R.id.footBar);
        progressBar=findViewById(R.id.progressBar);
        //======= footMenu =======
        footScroll = new ScrollView(this);
        footScroll.setVisibility(View.GONE);
        footBar.addView(footScroll,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        footMenuContainer = new LinearLayout(this);
        footMenuContainer.setOrientation(LinearLayout.VERTICAL);
        footScroll.addView(footMenuContainer,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));



        moreButton = addinBar.createButton("...");

        // Both init calls run after the views and moreButton exist.
        toolbarManager.init();
        addinBar.init();


        Intent intent = getIntent();
        // The start URL is chosen in this order: the "url" extra, then ACTION_VIEW data, then a
        // search URL for ACTION_WEB_SEARCH, then Settings.getHomeUrl when the result is null or
        // "".
        String homeUrl = intent.getStringExtra("url");
        if (homeUrl == null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    homeUrl = data.toString();
                }
            }

            if (Intent.ACTION_WEB_SEARCH.equals(action)) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                homeUrl = Settings.getSearchUrl(query);
            }
        }

        if(TextUtils.isEmpty(homeUrl)) {
            homeUrl=Settings.getHomeUrl();
        }

        // Any positive "cmd" extra disables the toolbar. A missing extra defaults to 0 and keeps
        // it enabled.
        int cmdNo = intent.getIntExtra("cmd",0);
        Settings.toolBarDisabled = cmdNo > 0;

        toolbarManager.updateLayout();

        // Computed before the first tab is added, because applyUrl is not called here.
        this.onHomeUrl = AppUtil.isHomeUrl(homeUrl);

        tabManager.addTab(homeUrl);



        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footScroll.getVisibility() == View.GONE) {
                    showFooter();
                } else {
                    hideFooter();
                }
            }
        });

        moreButton.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View view) {
                    String url=tabManager.currentTab.getUrl();
                    AppUtil.showToast(url);
                    AppUtil.copyToClipboard(url);
                    // Returning true consumes the long press, so the click toggle does not also
                    // fire.
                    return true;
                }
            });

        //加载改变监听器对象
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a 1920 px root view with an 1100 px mainView gives 820 px. A value
                // above 100dp is treated as the keyboard being open.
                int newHeight=mainView.getRootView().getHeight()-mainView.getHeight();
                if(newHeight!=lastKeyboardHeight){
                    lastKeyboardHeight=newHeight;
                    if(lastKeyboardHeight>AppUtil.dpToPx(100)){
                        //软键盘开启
                        hideFooter();

                        updateFootBar(false);
                    }
                    else{
                        //软键盘关闭
                        mainView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateFootBar(true);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current tab's cache is cleared, and clearCache(true) includes disk files.
        if (Settings.getSetting("sys_cache_clear").equals("1")) {
            if (tabManager.currentTab != null) {
                tabManager.currentTab.clearCache(true);
            }
        }
        DialogManager.releaseAll();
        for (H5WebView w : tabManager.tabs) w.destroy();
        // After dialogs are released and every tab is destroyed, System.exit ends the whole
        // process.
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=true;
        // The menu key forces the foot bar visible, then toggles the menu and moves focus between
        // moreButton and the current tab. It always reports the key as handled, while other keys
        // go to the superclass.
        if(keyCode==KeyEvent.KEYCODE_MENU) {
            updateFootBar(true);
            // 增加对菜单键的处理
            if (footScroll.getVisibility() == View.GONE) {
                moreButton.requestFocus();
                showFooter();
            } else {
                tabManager.currentTab.requestFocus();
                hideFooter();
            }
        }
        else{
            handled= super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                // A viewed link always opens a new tab and disables the toolbar.
                tabManager.addTab(data.toString());

                Settings.toolBarDisabled = true;
                toolbarManager.updateLayout();
            }
        } else if (Intent.ACTION_MAIN.equals(action)) {
            String initUrl = intent.getStringExtra("url");
            // Only URLs with "://" after the first character are opened.
            if (initUrl != null && initUrl.indexOf("://") > 0) {
                //没有就加入；有就切过去
                int found = -1;
                int index = 0;
                // Renumbers tabs and keeps the position of the first tab whose initialUrl matches.
                // For example, initial URLs [a,b,b] with "b" give found = 1, so that tab is
                // switched to and no new tab is added.
                for (H5WebView tab : tabManager.tabs) {
                    tab.pageIndex = index;
                    index++;
                    found = found < 0 && initUrl.equals(tab.initialUrl) ? tab.pageIndex : found;
                }

                if (found < 0) {
                    tabManager.addTab(initUrl);
                } else {
                    tabManager.switchTo(found);
                }
            }

            // The "cmd" extra is read again even when no URL was given.
            int cmdNo = intent.getIntExtra("cmd",0);
            Settings.toolBarDisabled = cmdNo > 0;
            toolbarManager.updateLayout();
        } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            String url= Settings.getSearchUrl( query);
            // Only a non-empty search URL is opened.
            if(url.length()>0)
                UrlRouter.openUrl(this, url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the current tab is paused, and onResume resumes only the current tab.
        tabManager.currentTab.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode , String[] permission, int[] grantResults) {
        // Only the first grant result is checked. When it is denied, every request code is
        // ignored.
        if(grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(requestCode==124){
                tabManager.currentTab.reload();
            }

            if(requestCode == 125){
                if (pendingDownload != null) {
                    // Execute the deferred download
                    DownloadHandler.startDownload(tabManager.currentTab, pendingDownload.url, pendingDownload.picture);
                    pendingDownload = null;
                } else {
                    // If permission is granted but no download is waiting, a message is shown
                    // instead.
                    AppUtil.showToast(Settings.getSetting("lang_1"));
                }
            }

            if(requestCode == 126){
                tabManager.currentTab.reload();
            }

            if(requestCode == 127){
                AppUtil.saveScreenshot(tabManager.currentTab);
            }
        }
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabManager.currentTab.onResume();
        updateFootBar(true);
        // Gravity is reapplied on every resume, so a changed menu-side setting shows up after
        // returning.
        updateFootBarGravity();

        AppUtil.setBlackMode(this);
    }
}
