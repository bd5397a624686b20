/*
 * Per-tab state and loading logic shared by ChromeClient, ViewClient and the activity's H5WebView.
 * Loading prefers stored HTML for a URL; otherwise it applies a per-host text encoding and user
 * agent before the real load. Resource blocking combines image rules with three patterns read from
 * BrowserStore. The static flags noImages and skipFilter are shared by all tabs, and webView must
 * be set before loadUrl, applyUserAgent or isBlockedResource is called.
 */
package org.noear.h5.dao;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import java.util.regex.Pattern;

import org.noear.h5.App;
import org.noear.h5.download.UrlHasher;
import org.noear.h5.listener.H5WebView;
import org.noear.h5.model.DownloadInfo;

public final class WebViewHelper {

    /**
     * Set from sys_no_img by SettingAction. When true, image URLs are blocked unless skipFilter is
     * set.
     */
    public static boolean noImages = false;
    /**
     * Set to AppUtil.isWifiConnected() on each load; while it is true, images load even with
     * noImages on.
     */
    static boolean skipFilter = false;

    /**
     * Holds the pending upload callback from ChromeClient; a Uri[] callback is stored here wrapped
     * by FileChooserCallback.
     */
    public ValueCallback<Uri> fileUploadCallback;

    public H5WebView webView = null;

    /**
     * Non-null only while a fullscreen view from ChromeClient.onShowCustomView is attached.
     */
    View customView = null;
    WebChromeClient.CustomViewCallback customViewCallback = null;

    int progress = 0;
    int lastProgress = 0;

    /**
     * The patterns are read once when the helper is built; a later SettingAction cache clear does
     * not change these fields.
     */
    Pattern filterPattern = BrowserStore.getPattern("txt:expr:src:filter");
    Pattern whitelistPattern = BrowserStore.getPattern("txt:expr:whitelist");
    Pattern newTabPattern = BrowserStore.getPattern("txt:expr:newtab");


    public String lastUrl = "", lastTitle = "";
    public String icon;

    public WebViewHelper() {

    }

    /**
     * Older API levels clear through the synchronous cookie calls plus CookieSyncManager. From
     * LOLLIPOP on, removal runs asynchronously with no-op callbacks and then flushes so the
     * removal is written out.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookie = CookieSyncManager.createInstance(App.getContext());
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookie.sync();
        } else {
            cookieManager.removeSessionCookies(NoopValueCallback.instance());
            cookieManager.removeAllCookies(NoopValueCallback.instance());
            cookieManager.flush();
        }
    }

    public final void applyUserAgent() {
        String userAgent = Settings.getSetting("sys_ua");
        WebSettings _webSettings = webView.getSettings();

        // A sys_ua value over 10 characters replaces the whole agent. Otherwise, a non-empty
        // sys_ua_add is appended after a space to the agent currently set.
        if (userAgent.length() > 10) {
            _webSettings.setUserAgentString(userAgent);
        } else {
            userAgent = Settings.getSetting("sys_ua_add");
            if (userAgent.length() > 0) {
                _webSettings.setUserAgentString(_webSettings.getUserAgentString() + " " + userAgent);
            }
        }
    }


    /**
     * 打开Url
     */
    public final void loadUrl(String url) {
        // Set before the load, so requests from this page use the matching image state.
        skipFilter = AppUtil.isWifiConnected();

        //最高优先级
        String urlHtml = BrowserStore.getValue("txt::" + UrlHasher.md5(url.replaceAll("\\/$", "")));

        // Stored HTML longer than 10 characters is shown instead of the network page. The URL is
        // kept as the base and history URL, so relative links resolve against it.
        if (urlHtml.length() > 10) {
            this.webView.loadDataWithBaseURL(url, urlHtml, "text/html", "utf-8", url);

            AppUtil.showToast(Settings.getSetting("lang_5"));
        } else {
            //域名编码
            try {
                // The text encoding comes from the store under the MD5 of "encode:" plus the host,
                // with UTF-8 as the default. An exception leaves the current encoding in place.
                String host = Uri.parse(url).getHost();
                String encode = BrowserStore.getValue("set:" + UrlHasher.md5("encode:" + host));
                WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultTextEncodingName(encode.length() > 0 ? encode : "UTF-8");
            } catch (Exception ex) {
            }

            //域名UA
            try {
                String host = Uri.parse(url).getHost();
                // A host-specific agent replaces the whole agent; without one, applyUserAgent
                // reapplies the global rules.
                String ua = BrowserStore.getValue("set:" + UrlHasher.md5("ua:" + host));

                if (ua.length() > 0) {
                    webView.getSettings().setUserAgentString(ua);
                } else {
                    applyUserAgent();
                }
            } catch (Exception ex) {
            }

            this.webView.loadUrl(url);
        }

        // Both branches report the URL to the activity and add a history entry with an empty
        // title; ChromeClient.onReceivedTitle later adds one with the title.
        webView.activity.applyUrl(url);
        BrowserStore.addHistory(url, "");
    }

    /**
     * 判断Url链接是否在黑名单中
     *
     * @param url 链接地址
     * @return boolean TRUE,黑名单中;
     */
    public final boolean isBlockedResource(String url) {
        boolean result = false;
        if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0 || url.indexOf(".gif") > 0) {
            if (noImages) {
                if (skipFilter) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = false;
            }
        } else {
            // A file: URL without storage permission is recorded as the activity's pending
            // download, then still checked against the patterns.
            if (url.startsWith("file:")) {
                if (!AppUtil.requestPermission(webView.activity, 126, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    DownloadInfo pending = new DownloadInfo();
                    pending.url = url;

                    webView.activity.pendingDownload = pending;
                }
            }


            // The whitelist wins over the filter, so a URL that matches both is allowed.
            if (whitelistPattern.matcher(url).find()) {
                result = false;
            } else {
                result = filterPattern.matcher(url).find();

                Log.v("url::", url);
                Log.v("url::", result ? "1" : "0");

                if (result) {
                    Log.v("url::", Settings.getStringSetting("expr_filter", "##"));
                }
            }
        }
        return result;
    }
}
