/*
 * Controls navigation for a tab's WebView: it tracks page start and finish for the toolbar,
 * answers HTTP auth from stored credentials or a dialog, stops on SSL errors, and drops resources
 * WebViewHelper.isBlockedResource rejects. Its main logic decides from the kind of element hit
 * whether a link loads in place, opens through UrlRouter, is replaced by stored HTML, or goes to
 * another app for phone, map or mail. It shares the helper with this tab's ChromeClient.
 */
package org.noear.h5.dao;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.noear.h5.AppUtils;
import org.noear.h5.UrlRouter;
import org.noear.h5.controller.WebActivity;
import org.noear.h5.download.UrlHasher;

public final class ViewClient extends WebViewClient {
    /**
     * Image loading is switched back on after every page, so a page that began with images off
     * still ends with them allowed.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        if (!helper.webView.getSettings().getLoadsImagesAutomatically()) {
            helper.webView.getSettings().setLoadsImagesAutomatically(true);
        }

        super.onPageFinished(view, url);

        WebActivity wb = helper.webView.activity;

        // pageFinished is false between onPageStarted and this call, and both calls update the
        // navigation state from it.
        wb.pageFinished = true;
        wb.toolbarManager.updateNavigationState();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        WebActivity wb = helper.webView.activity;

        wb.pageFinished = false;
        wb.toolbarManager.updateNavigationState();
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Stored credentials are used without asking; HttpAuthCallback puts them there after the
        // dialog. A stored entry must hold two values.
        String[] results = helper.webView.getHttpAuthUsernamePassword(host, realm);
        if (results != null) {
            handler.proceed(results[0], results[1]);
        } else {
            AppUtil.showTwoInputDialog(helper.webView.activity,  new HttpAuthCallback(this, handler, host, realm));
        }
    }

    @Override
    public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * Any SSL error cancels the load; there is no prompt to continue.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // The two overloads split by API level so each request is checked once: this one from
        // LOLLIPOP on, and the string one below it. A blocked URL gets an empty response with no
        // data stream instead of the real resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return helper.isBlockedResource(request.getUrl().toString()) ? new WebResourceResponse("application/x-javascript", "utf-8", null) : null;
        } else {
            return null;
        }

    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Covers API levels below LOLLIPOP, where the request-object overload does not exist.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
            return helper.isBlockedResource(url) ? new WebResourceResponse("application/x-javascript", "utf-8", null) : null;
        } else {
            return null;
        }
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Returning false lets the WebView load the URL itself; true means it was handled here.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        WebView.HitTestResult hit = helper.webView.getHitTestResult();

        // Without hit information the URL counts as navigation in this tab: the activity is told,
        // and the WebView loads it.
        if (hit == null) {
            helper.webView.activity.applyUrl(url);
            result = false;
        } else {
            helper.webView.activity.hideFooter();

            int type = hit.getType();
            // Anchors, image anchors and unknown hits follow the link rules; phone, geo and email
            // hits are handled further down.
            if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                if (AppUtils.isUrl(url)) {
                    // A match with newTabPattern always opens through UrlRouter, before
                    // sys_force_open is checked.
                    if (helper.newTabPattern.matcher(url).find()) {
                        result = true;
                        UrlRouter.openUrl(helper.webView.activity, url);
                    } else if (type > 0 && Settings.getSetting("sys_force_open").equals("1")) {
                        result = true;
                        UrlRouter.openUrl(helper.webView.activity, url);
                    } else {
                        WebViewHelper.skipFilter = AppUtil.isWifiConnected();
                        helper.webView.activity.applyUrl(url);

                        //最高优先级
                        String urlHtml = BrowserStore.getValue("txt::" + UrlHasher.md5(url.replaceAll("\\/$", "")));

                        if (urlHtml.length() > 10) {
                            result = true;
                            helper.webView.loadDataWithBaseURL(url, urlHtml, "text/html", "utf-8", url);
                            AppUtil.showToast(Settings.getSetting("lang_5"));
                        } else {
                            result = false;
                        }
                    }
                } else {
                    // A string that AppUtils.isUrl rejects is handed to AppUtil.openUrl and not
                    // loaded in this WebView.
                    result = true;

                    AppUtil.openUrl(helper.webView.activity, url);
                }
            } else {
                // Phone, geo and email hits go to other apps; every other hit type is left for the
                // WebView to load.
                if (type == WebView.HitTestResult.PHONE_TYPE) {
                    AppUtil.openUrlDirect(helper.webView.activity, url);
                    result = true;
                } else if (type == WebView.HitTestResult.GEO_TYPE) {
                    AppUtil.openUri(helper.webView.activity, url);
                    result = true;
                } else if (type == WebView.HitTestResult.EMAIL_TYPE) {
                    AppUtil.sendEmail(helper.webView.activity, url);
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * The same helper this tab's ChromeClient uses; HttpAuthCallback reaches the WebView through
     * it.
     */
    final WebViewHelper helper;

    public ViewClient(WebViewHelper helper) {
        super();
        this.helper = helper;
    }
}
