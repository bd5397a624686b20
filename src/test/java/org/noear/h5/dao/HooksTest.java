/*
 * Tests of the WebChromeClient and WebViewClient that WebActivity puts on its tabs, called
 * directly as WebView would call them. They cover progress-driven script injection and history, JS
 * dialogs, permission and geolocation prompts, link routing, request blocking, HTTP auth, SSL
 * errors, window open and close, full-screen video and file choosing. Answers given through
 * dialogs are checked by pressing dialog buttons and reading what the fake callbacks recorded.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.noear.h5.UrlRouter;
import org.noear.h5.download.UrlHasher;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

public class HooksTest extends AppCase {
    /**
     * Both clients are read from the current tab's shadow, so they follow tab switches.
     */
    WebChromeClient chrome() {
        return shadowOf(tab()).getWebChromeClient();
    }

    WebViewClient client() {
        return shadowOf(tab()).getWebViewClient();
    }

    /** Keeps every script a WebView evaluates, where Robolectric's keeps the last. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static and shared by every WebView, so a test must clear it before relying
         * on its contents.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recording first and then delegating keeps the shadow's last-script value working for
            // js().
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    // J19
    @Test
    @Config(shadows = ScriptLog.class)
    public void progressInjectsScriptsOncePerLoadAndTitlesMakeHistory() {
        // Started on example.org so that the host script set below applies and history gets that
        // URL.
        start(launcher().putExtra("url", "https://example.org/p"));
        set("txt:js:loadjs", "load()");
        set("txt:js:funcjs", "func()");
        set("js_*", "all();");
        set("txt:js:example.org", "host();");
        // Drops earlier scripts, so the list holds only what this load injects.
        ScriptLog.scripts.clear();
        chrome().onProgressChanged(tab(), 10);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        // The bar width follows progress: at 10 percent it is one tenth of the frame width, so a
        // 1000 px frame gives 100 px.
        assertEquals(a.frameView.getWidth() / 10, a.progressBar.getLayoutParams().width);
        chrome().onProgressChanged(tab(), 30);
        // By 30 percent the scripts are injected in this order: funcjs, then an H5_CALL function
        // wrapping the js_* script, 1+1 and the host script, and last loadjs.
        assertEquals(List.of("func()", "window.H5_CALL=function(){all();1+1;host(); };", "load()"), ScriptLog.scripts);
        set("txt:js:loadjs", "again()");
        // The changed loadjs is not used again during the same load.
        chrome().onProgressChanged(tab(), 60);
        assertEquals("load()", js());
        chrome().onProgressChanged(tab(), 100);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // Dropping back to 5 after 100 starts a new load, so by 40 the scripts run again and pick
        // up the new loadjs.
        chrome().onProgressChanged(tab(), 5);
        chrome().onProgressChanged(tab(), 40);
        assertEquals("again()", js());

        BrowserStore.clearHistory();
        chrome().onReceivedTitle(tab(), "P");
        assertEquals("https://example.org/p", BrowserStore.historyList().get(0).url);
        BrowserStore.clearHistory();
        set("sys_private_mode", "1");
        chrome().onReceivedTitle(tab(), "P");
        cmd("312", "https://h5.example/");
        set("sys_private_mode", "0");
        chrome().onReceivedTitle(tab(), "Home");
        assertTrue(BrowserStore.historyList().isEmpty());
    }

    /**
     * Stands in for the WebView side of a JsResult and notes that an answer was given.
     */
    static class Result implements JsResult.ResultReceiver {
        boolean done;

        @Override
        public void onJsResultComplete(JsResult result) {
            done = true;
        }
    }

    // J20
    @Test
    public void jsDialogsAnswerThePage() {
        start();
        Result r = new Result();
        JsResult alert = new JsResult(r);
        chrome().onJsAlert(tab(), "u", "hello", alert);
        assertEquals("hello", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(r.done && alert.getResult());

        JsResult confirm = new JsResult(new Result());
        // Negative on a confirm gives false, and positive on a prompt returns the default text
        // left in its field.
        chrome().onJsConfirm(tab(), "u", "sure?", confirm);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());

        JsPromptResult prompt = new JsPromptResult(new Result());
        chrome().onJsPrompt(tab(), "u", "name?", "def", prompt);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("def", prompt.getStringResult());
    }

    // J20
    @Test
    public void permissionAndGeolocationPrompts() {
        start();
        List<String> said = new ArrayList<>();
        PermissionRequest req = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { said.add("grant"); }
            public void deny() { said.add("deny"); }
        };
        chrome().onPermissionRequest(req);
        // Idling lets the dialog the request posts appear before a button is pressed; positive
        // grants the request and negative denies it.
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        chrome().onPermissionRequest(req);
        idle();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("grant", "deny"), said);

        GeolocationPermissions.Callback geo = (origin, allow, retain) -> said.add(origin + " " + allow + " " + retain);
        // Without location permission the app requests it with code 124 and answers the page at
        // once with not allowed and not retained.
        chrome().onGeolocationPermissionsShowPrompt("https://example.org", geo);
        assertEquals(124, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("https://example.org false false", said.get(2));
        // A denied result leaves the tab alone, and a granted one reloads it once.
        a.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(tab()).getReloadInvocations());
        a.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(tab()).getReloadInvocations());
        // With the permission already held, a dialog asks instead and answers nothing until
        // pressed; positive allows without retaining.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chrome().onGeolocationPermissionsShowPrompt("https://example.org", geo);
        assertEquals(3, said.size());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.org true false", said.get(3));
    }

    boolean click(int type, String url) {
        // The hit-test result makes the click look like one on an element of the given type; the
        // return value tells whether the app took over the navigation.
        shadowOf(tab()).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        return client().shouldOverrideUrlLoading(tab(), url);
    }

    // J21
    @Test
    public void linkClicksRouteByPatternSavedPageAndScheme() {
        start();
        set("txt:expr:newtab", "popup");
        set("lang_5", "offline");
        UrlRouter.openUrl(a, "https://example.org/");
        // A URL matching the newtab pattern opens a third tab; one that matches nothing returns
        // false, so the WebView loads it itself.
        assertTrue(click(7, "https://example.org/popup"));
        assertEquals(3, a.tabManager.size());
        assertFalse(click(7, "https://example.org/plain"));
        BrowserStore.putValue("txt::" + UrlHasher.md5("https://example.org/saved"), "<p>saved page</p>");
        assertTrue(click(7, "https://example.org/saved/"));
        assertEquals("<p>saved page</p>", shadowOf(tab()).getLastLoadDataWithBaseURL().data);
        assertEquals("offline", toast());
        set("sys_force_open", "1");
        // With sys_force_open at 1 even a plain link opens a new tab.
        assertTrue(click(7, "https://example.org/forced"));
        assertEquals(4, a.tabManager.size());

        // Non-web schemes start an activity whose data is the link, and mailto goes through a
        // chooser.
        String[][] out = {{"7", "app://x"}, {"2", "tel:123"}, {"3", "geo:1,2"}};
        for (String[] o : out) {
            assertTrue(click(Integer.parseInt(o[0]), o[1]));
            assertEquals(o[1], started().getDataString());
        }
        assertTrue(click(4, "mailto:me@example.org"));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        // Once Robolectric requires started activities to resolve, tel and geo have no handler,
        // yet the clicks still report handled and no exception escapes.
        shadowOf(a.getApplication()).checkActivities(true);
        assertTrue(click(2, "tel:123"));
        assertTrue(click(3, "geo:1,2"));
    }

    /**
     * A minimal GET subresource request with no headers that is not for the main frame.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    boolean blocked(String url) {
        // A non-null response means the client replaced the request, which these tests read as
        // blocked.
        return client().shouldInterceptRequest(tab(), request(url)) != null;
    }

    // J22
    @Test
    public void blocksImagesOffWifiAndFilteredUrls() {
        start();
        assertFalse(blocked("https://example.org/a.png"));
        set("sys_no_img", "1");
        set("txt:expr:src:filter", "ads\\.");
        set("txt:expr:whitelist", "ads\\.ok");
        // The checks run against a tab opened after the settings are written.
        UrlRouter.openUrl(a, "https://example.org/");
        // With sys_no_img at 1, images are blocked. The src filter blocks matching URLs unless the
        // whitelist also matches, and other scripts pass.
        assertTrue(blocked("https://example.org/a.png"));
        assertTrue(blocked("https://ads.example/x.js"));
        assertFalse(blocked("https://ads.ok/x.js"));
        assertFalse(blocked("https://example.org/x.js"));
    }

    // J23
    @Test
    public void httpAuthAsksForCredentialsSslErrorsCancel() {
        start();
        List<String> said = new ArrayList<>();
        HttpAuthHandler auth = new HttpAuthHandler() {
            public void proceed(String user, String pass) { said.add(user + ":" + pass); }
            public void cancel() { said.add("no auth"); }
        };
        client().onReceivedHttpAuthRequest(tab(), auth, "example.org", "r");
        // The auth dialog holds two text fields, user and then password; positive passes them on
        // and negative cancels.
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        ((EditText) form.getChildAt(0)).setText("me");
        ((EditText) form.getChildAt(1)).setText("pw");
        press(AlertDialog.BUTTON_POSITIVE);
        client().onReceivedHttpAuthRequest(tab(), auth, "example.org", "r");
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("me:pw", "no auth"), said);

        SslErrorHandler ssl = new SslErrorHandler() {
            public void cancel() { said.add("cancel"); }
        };
        // An SSL error is cancelled at once without any button press, even with a null error.
        client().onReceivedSslError(tab(), ssl, null);
        assertEquals("cancel", said.get(2));
    }

    // J24
    @Test
    public void windowOpenAddsTabOrLoadsHereAndCloseClosesTab() {
        start();
        // The transport is how onCreateWindow hands the new WebView back for the page's
        // window.open.
        WebView.WebViewTransport transport = tab().new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome().onCreateWindow(tab(), false, true, msg));
        WebView opened = transport.getWebView();
        WebViewClient openedClient = shadowOf(opened).getWebViewClient();
        // The opened window's first navigation becomes a new tab.
        openedClient.shouldOverrideUrlLoading(opened, "https://example.org/w");
        assertEquals(2, a.tabManager.size());
        set("sys_force_open", "-1");
        // With sys_force_open at -1 the navigation loads in the current tab instead.
        openedClient.shouldOverrideUrlLoading(opened, "https://example.org/same");
        assertEquals(2, a.tabManager.size());
        // Closing the window removes the tab again, and the remaining current tab is the one that
        // loaded the URL.
        chrome().onCloseWindow(tab());
        assertEquals(1, a.tabManager.size());
        assertEquals("https://example.org/same", loaded());
    }

    // J25
    @Test
    public void fullScreenVideoTurnsLandscapeAndBack() {
        start();
        View video = new View(a);
        List<String> said = new ArrayList<>();
        // Showing a custom view requests landscape and attaches the view to the window's decor
        // view; hiding it restores unspecified orientation, detaches the view and calls the
        // callback once.
        chrome().onShowCustomView(video, () -> said.add("hidden"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(a.getWindow().getDecorView(), video.getParent());
        chrome().onHideCustomView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertNull(video.getParent());
        assertEquals(List.of("hidden"), said);

        set("sys_fullscreen", "0");
        // Even with sys_fullscreen at 0, a change to a landscape configuration sets the window's
        // full-screen flag.
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ctl.configurationChange(land);
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    // J26
    @Test
    public void fileChooserResultReachesPageOnceCancelGivesNull() {
        start();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> page = got::add;
        // The chooser is started for a result; only the first result reaches the page callback,
        // and the second is dropped.
        assertTrue(chrome().onShowFileChooser(tab(), page, null));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, got.size());
        assertArrayEquals(new Uri[]{file}, got.get(0));

        // A cancelled result for a new request gives the page null.
        chrome().onShowFileChooser(tab(), page, null);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(got.get(1));
    }
}
