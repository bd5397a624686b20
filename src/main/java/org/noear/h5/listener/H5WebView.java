/*
 * WebView used as one browser tab. The constructor applies settings, the user agent, cookie policy
 * and a colour effect. It also wires a chrome client, a view client and a download listener that
 * all share one WebViewHelper. A long press stores the target URL in extraUrl and builds a context
 * menu whose listeners later act on it through the static helpers here; a press on blank space can
 * toggle the footer instead. Scrolling shows or hides the footer, and hide/resume pause and
 * restore a tab when switching.
 */
package org.noear.h5.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Date;

import org.noear.h5.App;
import org.noear.h5.UrlRouter;
import org.noear.h5.controller.WebActivity;
import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.DownloadStarter;
import org.noear.h5.dao.ChromeClient;
import org.noear.h5.dao.H5EXT;
import org.noear.h5.dao.ViewClient;
import org.noear.h5.dao.Settings;
import org.noear.h5.dao.TabManager;
import org.noear.h5.dao.WebViewHelper;
import org.noear.h5.download.DownloadHandler;

@SuppressLint({"AddJavascriptInterface", "NewApi"})
public final class H5WebView extends WebView {
    // ColorMatrix rows for R, G, B and A, each with four factors and an offset. Every colour
    // channel becomes 255 minus itself, e.g. 200 becomes 55, and alpha is unchanged.
    private static final float[] invertMatrix = new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
    // Doubles each colour channel and subtracts 160, e.g. 100 becomes 40 and 200 becomes 240, with
    // results clamped to 0..255.
    private static final float[] contrastMatrix = new float[]{2, 0, 0, 0, -160, 0, 2, 0, 0, -160, 0, 0, 2, 0, -160, 0, 0, 0, 1, 0};

    // Shared by the three clients created in the constructor; its webView field points back to
    // this view.
    public final WebViewHelper helper = new WebViewHelper();

    public Date openedAt;//打开时间

    // URL the tab was created for, set by openInBackgroundTab before loading.
    public String initialUrl;
    public int pageIndex = 0;

    // Taken by casting the constructor's context, so the view can only be built from a
    // WebActivity.
    public final WebActivity activity;

    public H5WebView(Context context) {
        super(context);
        activity = ((WebActivity)context);
        openedAt = new Date();

        helper.webView=this;

        //添加接口
        addJavascriptInterface(new H5EXT(this), "H5EXT");
        // A static flag shared by all helpers, refreshed from the sys_no_img setting whenever a
        // view is built.
        WebViewHelper.noImages = Settings.getSetting("sys_no_img").equals("1");

        String cachePath = App.getInstance().getCacheDir().getAbsolutePath();
        String dataPath = App.getInstance().getDir("database", Context.MODE_PRIVATE).getPath();

        WebSettings settings = getSettings();
        settings.setTextZoom(Settings.getTextZoom());

        settings.setAllowFileAccess(true);//支持文件
        settings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may load, but their scripts may not read other files or other origins.
            // These setters exist from Jelly Bean on.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAppCacheEnabled(true);// 开启 Application Caches 功能
        settings.setAppCachePath(cachePath);// 设置 Application Caches 缓存目录
        settings.setDatabaseEnabled(true);// 启用数据库
        settings.setDomStorageEnabled(true);// 启用 DOM Storage

        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        settings.setBuiltInZoomControls(true);
        settings.setGeolocationDatabasePath(dataPath);
        settings.setGeolocationEnabled(true);

        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                // Looked up by reflection, and only before KitKat. A missing method is printed and
                // ignored.
                Method method = settings.getClass().getMethod("setPageCacheCapacity", int.class);
                method.invoke(settings, 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Captures the stock user agent once, from the first view built, before applyUserAgent can
        // replace it.
        if(Settings.defaultUserAgent == null){
            Settings.defaultUserAgent = settings.getUserAgentString();
        }

        helper.applyUserAgent();
        if (Settings.isLayoutReset()) {
            settings.setLoadWithOverviewMode(true);
        }

        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop, cookie persistence goes through CookieSyncManager, which needs this
        // instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(App.getContext());
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are enabled per WebView.
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
        // The colour effect is set here at creation; resume does not apply it again.
        applyEffect();

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        setWebChromeClient(new ChromeClient(helper));

        setWebViewClient(new ViewClient(helper));

        // All three listeners receive the same helper, so state kept there is seen by page, chrome
        // and download events alike.
        setDownloadListener(DownloadStarter.create(helper));
    }

    // Adds the new-tab, background-tab and script items at orders 2 to 4, after the copy item (0)
    // and the branch-specific item (1).
    private void addMenuItems(ContextMenu contextMenu) {

        contextMenu.add(0, this.getId(), 2, Settings.getSetting("lang_34")).setOnMenuItemClickListener(OpenInNewTabListener.create(this));

        contextMenu.add(0, this.getId(), 3, Settings.getSetting("lang_35")).setOnMenuItemClickListener(OpenInBackgroundTabListener.create(this));

        contextMenu.add(0, this.getId(), 4, Settings.getSetting("lang_36")).setOnMenuItemClickListener(AdvScriptListener.create(this));
    }

    // Routes extraUrl through UrlRouter, so a web link opens in a new tab and other schemes go to
    // AppUtil.openUrl.
    static boolean openLink(H5WebView webView) {
        UrlRouter.openUrl(webView.activity, webView.extraUrl);
        return true;
    }

    // 在新的隐藏标签页中打开链接
    static boolean openInBackgroundTab(H5WebView webView) {
        WebActivity activity = webView.activity;
        String url = webView.extraUrl;
        TabManager tabManager = activity.tabManager;
        H5WebView tab = new H5WebView(tabManager.activity);
        tab.initialUrl = url;
        // Inserting at childCount - 1 and size - 1 keeps the last child and last tab in place. For
        // example, with three tabs the new one goes to index 2 and the old index 2 moves to 3.
        tabManager.activity.frameView.addView(tab, tabManager.activity.frameView.getChildCount() - 1);
        tabManager.tabs.add(tabManager.tabs.size() - 1, tab);
        tabManager.tabHistory.add(tab);
        // The tab starts loading and is then paused and hidden, so the current tab stays on
        // screen. It is also recorded in tabHistory.
        tab.helper.loadUrl(url);
        tab.hide();
        return true;
    }

    static boolean runAdvScript(H5WebView webView) {
        // The escaped link goes inside single quotes, so a ' or \ in the URL can't end the string
        // early.
        webView.runScript("H5ADV('" + jsString(webView.extraUrl) + "')");
        return true;
    }

    // 链接放进单引号脚本字符串前转义
    static String jsString(String url) {
        // Backslashes are doubled before quotes are escaped; otherwise the backslashes added for
        // quotes would be doubled too. For example, a'b\c becomes a\'b\\c, and a null url yields
        // "null".
        return String.valueOf(url).replace("\\", "\\\\").replace("'", "\\'");
    }

    static void onEmptyValue() {
    }

    // Pauses before hiding; resume reverses both steps.
    public final void hide() {
        onPause();
        this.setVisibility(View.GONE);
    }


    // Empty scripts are ignored. KitKat and later evaluate the script directly, while older
    // versions run it as a javascript: URL.
    public final void runScript(final String script) {
        if (script.length() != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.evaluateJavascript(script, EmptyValueCallback.getInstance());

            } else {
                loadUrl("javascript:" + script);
            }
        }
    }

    public final void focus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public final void resume() {
        onResume();
        // The page's H5_onResume hook runs before the view becomes visible again.
        runScript("if(H5_onResume){H5_onResume();}");
        setVisibility(View.VISIBLE);
        this.focus();
        // Publishes this tab's URL as the current one, then refreshes the toolbar and navigation
        // state to match.
        Settings.currentUrl = getUrl();
        activity.toolbarManager.refresh();
        activity.toolbarManager.updateNavigationState();
    }

    public final void applyEffect() {
        Paint paint;
        // A missing setting defaults to "1". A non-numeric value throws NumberFormatException, and
        // unknown numbers leave the layer unchanged.
        switch (Integer.parseInt(Settings.getStringSetting("sys_app_effect", "1"))) {
            case 1:
                // Clears any filter an earlier effect installed, so switching back to 1 restores
                // normal colours.
                setLayerType(View.LAYER_TYPE_NONE, null);
                break;
            case 2:
                paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(invertMatrix));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            case 3:
                paint = new Paint();
                ColorMatrix saturationMatrix = new ColorMatrix();
                // Saturation 0 renders the page in grey.
                saturationMatrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            case 4:
                paint = new Paint();
                ColorMatrix invert = new ColorMatrix();
                invert.set(invertMatrix);

                ColorMatrix desaturate = new ColorMatrix();
                desaturate.setSaturation(0);

                ColorMatrix blackAndWhite = new ColorMatrix();
                // setConcat(invert, desaturate) applies desaturate first and then invert, giving
                // an inverted grey page.
                blackAndWhite.setConcat(invert, desaturate);

                paint.setColorFilter(new ColorMatrixColorFilter(blackAndWhite));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            case 5:
                paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(contrastMatrix));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            case 6:
                paint = new Paint();

                ColorMatrix invertBase = new ColorMatrix();
                invertBase.set(invertMatrix);

                // A local matrix that shadows the static contrastMatrix field and uses a milder
                // 1.4 factor.
                ColorMatrix contrastMatrix = new ColorMatrix();

                final float contrast = 1.4f;//对比度

                float[] con = new float[]{contrast,
                        0, 0, 0, -160,
                        0, contrast, 0, 0, -160,
                        0, 0, contrast, 0, -160,
                        0, 0, 0, 1, 0};

                contrastMatrix.set(con);

                ColorMatrix invertContrast = new ColorMatrix();
                // Contrast is applied first, then inversion: a channel of 200 becomes 1.4*200-160
                // = 120, then 255-120 = 135.
                invertContrast.setConcat(invertBase, contrastMatrix);

                paint.setColorFilter(new ColorMatrixColorFilter(invertContrast));
                setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                break;
            default:
                break;
        }

    }

    // Returns null when there is no URL or it can't be parsed.
    public final Uri getUri() {
        String url = getUrl();

        if (!TextUtils.isEmpty(url)) {
            try {
                return Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    // Link or image URL of the last long-pressed element. It is written in onCreateContextMenu and
    // read later by the menu listeners, and keeps its old value when a press hits neither.
    String extraUrl;

    @Override
    protected final void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        HitTestResult result = getHitTestResult();

        if (result != null) {
            int resultType = result.getType();
            // An image inside a link also matches here, so it gets the image menu (copy, download)
            // and never reaches the link branch.
            if (resultType == HitTestResult.IMAGE_TYPE || resultType == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                extraUrl = result.getExtra();

                menu.add(0, getId(), 0, Settings.getSetting("lang_19")).setOnMenuItemClickListener(CopyLinkListener.create(this));

                menu.add(0, this.getId(), 1, Settings.getSetting("lang_31")).setOnMenuItemClickListener(DownloadLinkListener.create(this));
                addMenuItems(menu);
            } else if (resultType == HitTestResult.SRC_ANCHOR_TYPE || resultType == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                extraUrl = result.getExtra();

                menu.add(0, getId(), 0, Settings.getSetting("lang_19")).setOnMenuItemClickListener(CopyLinkListener.create(this));

                // For links, item 1 is the CopyScriptListener action instead of a download.
                menu.add(0, this.getId(), 1, Settings.getSetting("lang_32")).setOnMenuItemClickListener(CopyScriptListener.create(this));
                addMenuItems(menu);

            } else if (resultType == HitTestResult.UNKNOWN_TYPE) {
                if (Settings.getStringSetting("sys_press_menu", "1").equals("1")) {
                    if (this.activity.footBar.getVisibility() == GONE) {
                        Settings.setHideButton(false);
                        this.activity.updateFootBar(true);
                    } else {
                        Settings.setHideButton(true);
                        this.activity.hideFooter();
                        this.activity.updateFootBar(false);
                    }
                }
            }
        }
    }


    /**
     * 下载链接
     */
    final boolean downloadLink() {
        // Always passes picture = true, so a confirmed download goes to the Pictures folder.
        DownloadHandler.startDownload(this, extraUrl, true);
        return true;
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Each scroll step passes the new and old vertical offsets to the footer toggle.
        toggleFootBar(t, oldt);
    }

    private void toggleFootBar(int t, int oldt) {
        // Does nothing until the page reports finished, or while the user has chosen to hide the
        // buttons.
        if(!activity.pageFinished) {
            return;
        }

        if (!Settings.isHideButton()){
            // Moves smaller than 5dp are ignored. For example, from oldt=320 to t=300 is an upward
            // move of 20 px and shows the footer if 20 px reaches the threshold. The reverse move
            // hides the footer unless the toolbar is shown.
            if (Math.abs(t - oldt) >= AppUtil.dpToPx(5f)) {
                if (t <= oldt || Settings.isToolBarShown()) {

                    //上滑 显示
                    AppUtil.showViews(new View[]{activity.footBar});
                } else {
                    //下滑 隐藏
                    AppUtil.hideViews(activity.footBar);
                }
            }
        }
    }

}
