/*
 * Handles the page-level browser events for one tab's WebView: JavaScript dialogs, popup windows,
 * fullscreen video, permission prompts, file picking, titles and load progress. All per-tab state
 * lives on the WebViewHelper passed in at construction, so this client, ViewClient and the
 * activity all see the same values. Every prompt goes through AppUtil.showInputDialog, and the
 * matching callback settles the pending WebView request, so the page waits until the user answers.
 * Load progress drives the progress bar and a one-time script injection per load, and title
 * changes record history.
 */
package org.noear.h5.dao;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

import org.noear.h5.UrlRouter;
import org.noear.h5.controller.WebActivity;

public final class ChromeClient extends WebChromeClient {
    /**
     * Closing a window from script closes the activity's current tab, which is not necessarily the
     * tab that owns webView.
     */
    @Override
    public final void onCloseWindow(WebView webView) {
        this.helper.webView.activity.tabManager.closeCurrentTab();
    }

    /**
     * Popup windows are never shown. The new WebView only exists to catch the first URL the popup
     * tries to load, and its client returns true so the popup itself loads nothing. The URL goes
     * into this tab through helper.loadUrl when sys_force_open is "-1", and to UrlRouter.openUrl
     * for any other value.
     */
    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = new WebView(this.helper.webView.activity);
        popup.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Settings.getSetting("sys_force_open").equals("-1")) {
                    helper.loadUrl(url);
                } else {
                    UrlRouter.openUrl(helper.webView.activity, url);
                }

                return true;
            }
        });

        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        resultMsg.sendToTarget();

        return true;
    }

    /**
     * When AppUtil.requestPermission returns true, a dialog shows the origin and permission name,
     * and the answer is passed on with retain false, so the WebView asks again next time. When it
     * returns false, the origin is denied at once.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if(AppUtil.requestPermission(helper.webView.activity, 124, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)){
            AppUtil.showInputDialog(helper.webView.activity, "", origin + "\n" + Manifest.permission.ACCESS_FINE_LOCATION, null, false, "确定", "取消", (isOk, txt) -> callback.invoke(origin, isOk, false));
        } else {
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Undoes onShowCustomView in order: it frees the orientation, tells the WebView the view is
     * gone, then removes the view from the decor frame. It does nothing when no custom view is
     * showing.
     */
    @Override
    public final void onHideCustomView() {
        if (this.helper.customView != null) {
            this.helper.webView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (this.helper.customViewCallback != null) {
                this.helper.customViewCallback.onCustomViewHidden();
                this.helper.customViewCallback = null;
            }

            this.helper.customView.setKeepScreenOn(false);
            this.helper.webView.activity.getDecorFrame().removeView(this.helper.customView);
            this.helper.customView = null;
        }
    }

    /**
     * Returning true means this client owns the alert; JsAlertCallback confirms the result
     * whichever button is pressed, which releases the waiting page script.
     */
    @Override
    public final boolean onJsAlert(WebView p1, String url, String msg, final JsResult result) {
        AppUtil.showInputDialog(helper.webView.activity, "", msg, null,false,"确定",null, new JsAlertCallback(result));
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView p1, String url, String msg, JsResult result) {
        AppUtil.showInputDialog(helper.webView.activity, "", msg, null,false,"确定","取消", new JsConfirmCallback(result));
        return true;
    }

    /**
     * The dialog has an input field prefilled with defaultValue. OK confirms with the typed text;
     * cancel cancels, which the page sees as null from prompt().
     */
    @Override
    public final boolean onJsPrompt(WebView p1, String url, String msg, String defaultValue, final JsPromptResult result) {
        AppUtil.showInputDialog(helper.webView.activity, "", msg, defaultValue,true,"确定","取消", (isOk, txt) -> {
            if (isOk) {
                result.confirm(txt);
            } else {
                result.cancel();
            }
        });
        return true;
    }

    /**
     * Posted to the UI thread because the dialog touches views. On OK, every requested resource is
     * granted together; there is no partial choice. Below LOLLIPOP the request is left unanswered.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        helper.webView.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String msg = request.getOrigin() + "\n" + Arrays.toString(request.getResources());
                    AppUtil.showInputDialog(helper.webView.activity, "", msg, null, false, "确定", "取消", (isOk, txt) -> {
                        if (isOk) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    });
                }
            }
        });
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        // lastProgress keeps the previous value before progress is replaced.
        helper.lastProgress = helper.progress;
        helper.progress = newProgress;

        WebActivity wb = helper.webView.activity;
        int progress = helper.progress;

        // Below 30 the injection flag is reset, so the next time progress reaches 30 or more the
        // scripts run again. A new load that starts under 30 therefore gets a fresh injection.
        if(progress< 30){
            wb.scriptsInjected = false;
        }else {
            // Runs once per load: the toolbar is refreshed with lastUri cleared,
            // Settings.currentUrl is taken from the current tab, then the scripts are injected.
            if (!wb.scriptsInjected) {
                wb.toolbarManager.lastUri = null;
                wb.toolbarManager.refresh();
                Settings.currentUrl = wb.tabManager.currentTab.getUrl();

                wb.scriptsInjected = true;
                Uri uri = wb.tabManager.currentTab.getUri();

                if (uri != null) {
                    // The pieces are joined with no separator, so each stored snippet must end on
                    // a complete statement; for example, "a()" followed by "b()" would become
                    // "a()b()". A missing host entry falls back to "1+1;", a statement with no
                    // effect.
                    String javascript = "";
                    String host = uri.getHost();

                    javascript += Settings.getSetting("js_*");
                    javascript += Settings.getStringSetting("js_" + host, "1+1;");
                    javascript += BrowserStore.getValue("txt:js:" + host);
                    javascript += BrowserStore.getValue("txt:js2:" + host);
                    javascript += Settings.getSetting("js_u_*");
                    javascript += Settings.getSetting("js_u_" + host);

                    // Order matters: funcjs runs first, then window.H5_CALL is defined from the
                    // joined snippets, then loadjs runs, so H5_CALL already exists when loadjs
                    // executes.
                    wb.tabManager.currentTab.runScript(BrowserStore.getValue("txt:js:funcjs", "1+1;"));

                    wb.tabManager.currentTab.runScript("window.H5_CALL=function(){" + javascript + " };");


                    wb.tabManager.currentTab.runScript(BrowserStore.getValue("txt:js:loadjs", "1+1;"));
                }

            }
        }

        Log.v("newProgress", String.valueOf(progress));

        // At 100 the bar hides. Otherwise its width is the same fraction of the frame width; for
        // example, progress 40 in a 1080-pixel frame gives 40 * 1080 / 100.0 = 432.
        if (progress == 100) {
            wb.progressBar.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = wb.progressBar.getLayoutParams();
            wb.progressBar.setVisibility(View.VISIBLE);
            layoutParams.width = (int) (progress * wb.frameView.getWidth() / 100.0F);
            wb.progressBar.setLayoutParams(layoutParams);
        }

        // Only past 25 are the page's URL and title copied to the helper, so values from the
        // earliest part of a load are skipped.
        if (newProgress > 25) {
            helper.lastUrl = helper.webView.getUrl();
            helper.lastTitle = helper.webView.getTitle();
        }
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
    }

    /**
     * Each title change stores the current URL and title on the helper and adds a history entry
     * with them.
     */
    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        helper.lastUrl = webView.getUrl();
        helper.lastTitle = webView.getTitle();

        //添加记录
        BrowserStore.addHistory(helper.lastUrl, helper.lastTitle);
    }

    /**
     * With no callback held, the view is laid over the whole decor frame in landscape, with a
     * black background and the screen kept on, and the callback is saved for onHideCustomView. If
     * a callback is already held, the call only ends the active one and resets orientation; the
     * new view is not added.
     */
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (this.helper.customViewCallback != null) {
            this.helper.customViewCallback.onCustomViewHidden();
            this.helper.customViewCallback = null;
            this.helper.webView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            view.setKeepScreenOn(true);
            this.helper.webView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.helper.customView = view;
            this.helper.customView.setBackgroundColor(Color.parseColor("#000000"));
            this.helper.webView.activity.getDecorFrame().addView(this.helper.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.helper.customViewCallback = callback;
        }
    }

    /**
     * Adapts the Uri[] callback to a single-Uri callback via FileChooserCallback, then reuses
     * openFileChooser. The hints in fileChooserParams are not used, so the picker always offers
     * any openable file.
     */
    @Override
    public final boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.helper.fileUploadCallback = FileChooserCallback.wrap(filePathCallback);
        openFileChooser(this.helper.fileUploadCallback, "*/*", "filesystem");
        return true;
    }

    /**
     * Stores uploadMsg on the helper and starts a system chooser with request code 205. Nothing
     * here completes the callback; the stored value is the only link between the chooser result
     * and the page.
     */
    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        this.helper.fileUploadCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        this.helper.webView.activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), 205);
    }

    /**
     * Shared per-tab state; ViewClient reads the same helper, so both clients must be built with
     * the tab's own helper.
     */
    final WebViewHelper helper;

    public ChromeClient(WebViewHelper helper) {
        super();
        this.helper = helper;
    }
}
