/*
 * Robolectric tests that drive the browser activity `a` through the AppCase helpers. They cover
 * page downloads and the outside downloader, the long-press context menu, screenshots, add-in
 * launching, night mode and theme colours, and hiding the footer bar on scroll. Each test calls
 * start() first. It then writes keys with set(...) or sends commands with cmd(...). It checks the
 * effects through shadows of the activity, its dialogs, the clipboard, the DownloadManager and the
 * current tab. The three small helpers below are shared by several tests.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class OtherTest extends AppCase {
    /**
     * Reads the text of the first item of the primary clip. If nothing was copied, getPrimaryClip
     * is null and the call fails with an exception rather than an assertion.
     */
    String clip() {
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Both steps are needed to grant a permission. The shadow grant makes later permission checks
     * pass, and the callback delivers the result under the same request code the activity asked
     * with. idle() then runs any work posted from the callback, so dialogs and toasts exist before
     * the assertions.
     */
    void grant(int code, String permission) {
        shadowOf(a.getApplication()).grantPermissions(permission);
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /**
     * The shadow of this service counts enqueued requests, which lets the test tell whether a
     * download was actually started.
     */
    DownloadManager downloads() {
        return (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    // J27
    @Test
    public void pageDownloadConfirmsWaitsForPermissionAndSaves() {
        start();
        set("lang_19", "Copy link");
        set("lang_21", "copied");
        // The set(...) calls above provide the strings that the dialogs and toasts use. The first
        // positive press confirms the download, but storage permission is not yet held, so the
        // download waits instead of starting.
        cmd("97", "https://example.org/b.zip");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(125, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        // After the grant the confirmation is shown again, and the second positive press enqueues
        // exactly one request. The saved file name is the URL's last path segment, so "b.zip" ends
        // up under /Download/.
        grant(125, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads()).getRequest(0)).getDestination().toString().endsWith("/Download/b.zip"));

        // This is the path for downloads started by the WebView itself. The dialog message is the
        // raw URL, and the neutral button copies it and shows the lang_21 text as a toast.
        shadowOf(tab()).getDownloadListener().onDownloadStart("https://example.org/a.zip", "ua", "attachment; filename=a.zip", "application/zip", 10);
        assertEquals("https://example.org/a.zip", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://example.org/a.zip", clip());
        assertEquals("copied", toast());
    }

    // J27
    @Test
    public void outsideDownloaderTakesUrlsElseAlerts() {
        start();
        set("set:addin:down:cls", "cat.DL::com.dl::com.dl.Main");
        set("set:addin:down:out", "inside");
        set("set:addin:down:alert", "noDownloader()");
        // The value has the form category::package::class, so this URL goes out as an intent
        // carrying category cat.DL, component class com.dl.Main and the URL as data.
        cmd("97", "https://example.org/c.zip");
        Intent out = started();
        assertEquals("com.dl.Main", out.getComponent().getClassName());
        assertEquals("https://example.org/c.zip", out.getDataString());
        assertTrue(out.hasCategory("cat.DL"));

        // The URL contains "inside", the set:addin:down:out value, so it is kept in the app and
        // gets the confirmation dialog instead.
        cmd("97", "https://example.org/inside.zip");
        assertEquals("https://example.org/inside.zip", shadowOf(dialog()).getMessage().toString());
        // From here Robolectric resolves intents against installed activities, so com.dl.Main can
        // no longer be found. The set:addin:down:alert script is evaluated in the page instead.
        shadowOf(a.getApplication()).checkActivities(true);
        cmd("97", "https://example.org/d.zip");
        assertEquals("noDownloader()", js());
    }

    /**
     * Stages a hit-test result on the current tab and lets the tab fill a real ContextMenuBuilder.
     * The tests then trigger items by index, so the item order is part of what they check.
     */
    ContextMenuBuilder longPress(int type, String url) {
        shadowOf(tab()).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        tab().createContextMenu(menu);
        return menu;
    }

    // J28
    @Test
    public void contextMenuOnImagesLinksAndBlank() {
        start();
        String img = "https://example.org/i.png";
        // An image hit gives five items. 0 copies the URL, 1 asks to download it, 2 opens it in a
        // shown new tab, 3 opens it in a background tab, and 4 calls H5ADV in the page.
        ContextMenuBuilder menu = longPress(WebView.HitTestResult.IMAGE_TYPE, img);
        assertEquals(5, menu.size());
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals(img, clip());
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals(img, shadowOf(dialog()).getMessage().toString());
        menu.performItemAction(menu.getItem(4), 0);
        assertEquals("H5ADV('" + img + "')", js());
        // The background tab is inserted at index 0 and stays GONE, because the shown tab is kept
        // last in the list.
        menu.performItemAction(menu.getItem(3), 0);
        assertEquals(2, a.tabManager.size());
        assertEquals(img, shadowOf(a.tabManager.tabs.get(0)).getLastLoadedUrl());
        assertEquals(View.GONE, a.tabManager.tabs.get(0).getVisibility());
        menu.performItemAction(menu.getItem(2), 0);
        assertEquals(3, a.tabManager.size());
        assertEquals(img, loaded());

        String link = "https://example.org/l";
        menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        assertEquals(5, menu.size());
        menu.performItemAction(menu.getItem(0), 0);
        assertEquals(link, clip());
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals("H5CPY('" + link + "')", js());
        // The apostrophe is escaped with a backslash, so the URL stays inside the single-quoted
        // JavaScript string passed to H5CPY and H5ADV.
        menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/it's");
        menu.performItemAction(menu.getItem(1), 0);
        assertEquals("H5CPY('https://example.org/it\\'s')", js());
        menu.performItemAction(menu.getItem(4), 0);
        assertEquals("H5ADV('https://example.org/it\\'s')", js());

        // A long press on blank space (unknown type, null URL) toggles the footer. The first press
        // hides it and stores the hide-button setting, and the second press shows it again.
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        assertEquals(View.GONE, a.footBar.getVisibility());
        assertTrue(Settings.isHideButton());
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        assertEquals(View.VISIBLE, a.footBar.getVisibility());
    }

    // J29
    @Test
    public void screenshotAsksForStorageThenStarts() {
        start();
        set("lang_7", "saving");
        // Until storage permission is granted the screenshot only requests it with code 127. The
        // "saving" toast appears after the grant.
        cmd("89");
        assertEquals(127, shadowOf(a).getLastRequestedPermission().requestCode);
        grant(127, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("saving", toast());
    }

    // J30
    @Test
    public void addinStartsForResultAndItsUrlOpens() {
        start();
        // The last argument holds ';'-separated key=value pairs, and a and b arrive as string
        // extras. "7" is the id later used in the txt:addin:alert:7 key.
        AppUtil.launchAddin(tab(), "org.addin.RUN", "com.addin", "com.addin.Main", "7", "a=1;b=2;bad");
        ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(911, forResult.requestCode);
        Intent addin = forResult.intent;
        assertEquals("1", addin.getStringExtra("a"));
        assertEquals("2", addin.getStringExtra("b"));
        assertEquals("com.addin.Main", addin.getComponent().getClassName());
        // A RESULT_OK reply for request code 911 that carries a "u" extra opens that URL in a new
        // tab, so the tab count becomes 2.
        shadowOf(a).receiveResult(addin, Activity.RESULT_OK, new Intent().putExtra("n", 3).putExtra("u", "ftp://example.org/r"));
        assertEquals(2, a.tabManager.size());
        assertEquals("ftp://example.org/r", loaded());

        set("txt:addin:alert:7", "noAddin()");
        // With the add-in activity no longer resolvable, launchAddin evaluates the alert script
        // stored for id 7.
        shadowOf(a.getApplication()).checkActivities(true);
        AppUtil.launchAddin(tab(), "org.addin.RUN", "com.addin", "com.addin.Main", "7", "");
        assertEquals("noAddin()", js());
    }

    // J31
    @Test
    public void nightModeThemeAndResumeSettings() {
        start();
        set("sys_night_mode", "1");
        // Night mode adds an overlay straight onto the decor view, with a translucent black
        // colour. Switching it off removes the overlay and clears the field.
        assertEquals(a.getWindow().getDecorView(), a.nightOverlay.getParent());
        assertEquals(Color.parseColor("#99000000"), ((ColorDrawable) a.nightOverlay.getBackground()).getColor());
        set("sys_night_mode", "0");
        assertNull(a.nightOverlay);

        set("app_ui_bg", "#ff0000");
        set("app_ui_btntxt", "#0000ff");
        // The background and button-text colours apply as soon as they are set, without a restart.
        assertEquals(Color.RED, ((ColorDrawable) a.mainView.getBackground()).getColor());
        assertEquals(Color.BLUE, button(a.footMenuContainer, "×").getCurrentTextColor());

        // These keys are written straight to Settings instead of through set(). The footer changes
        // are expected to come only from the pause/resume pass that follows.
        Settings.putSetting("sys_menu_left", "1");
        Settings.putSetting("sys_hide_btn", "1");
        ctl.pause().resume();
        assertEquals(View.GONE, a.footBar.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) a.footBar.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
    }

    // J33
    @Test
    public void scrollingHidesAndShowsFootBarAfterPageFinished() {
        start();
        tab().scrollTo(0, 500);
        // Before onPageFinished, scrolling does not touch the footer. After it, scrolling down to
        // 1000 hides the bar and scrolling back to the top shows it again.
        assertEquals(View.VISIBLE, a.footBar.getVisibility());
        shadowOf(tab()).getWebViewClient().onPageFinished(tab(), tab().getUrl());
        tab().scrollTo(0, 1000);
        assertEquals(View.GONE, a.footBar.getVisibility());
        tab().scrollTo(0, 0);
        assertEquals(View.VISIBLE, a.footBar.getVisibility());
        set("sys_hide_btn", "1");
        // With sys_hide_btn on, scrolling leaves the footer alone, so a bar that was made visible
        // stays visible at 800.
        a.footBar.setVisibility(View.VISIBLE);
        tab().scrollTo(0, 800);
        assertEquals(View.VISIBLE, a.footBar.getVisibility());
    }
}
