/*
 * Tests of H5EXT, the bridge a page calls. app reports device and app values, and get and set
 * split keys between BrowserStore and Settings. cmd runs numbered commands that clear data, answer
 * JSON lists, compute values at once, or drive tabs, sharing, dialogs and a popup page.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;

import java.io.File;

import org.junit.Test;
import org.noear.h5.UrlRouter;
import org.noear.h5.listener.H5WebView;
import org.robolectric.RuntimeEnvironment;

public class BridgeTest extends AppCase {
    /**
     * Counts every toast shown in the application so far, not just the latest one.
     */
    int toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    // J13
    @Test
    public void appAnswersWhatThePageAsks() {
        start();
        H5EXT page = page();
        assertEquals("https://h5.example/", page.app("url"));
        assertEquals(tab().getSettings().getUserAgentString(), page.app("ua"));
        // The five values are compared as one joined string, so only their combined text is
        // checked, not each field on its own.
        assertEquals("2H51131.0", page.app("os") + page.app("code") + page.app("builder") + page.app("addin") + page.app("version"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), page.app("sdk"));
        String udid = page.app("udid");
        // The id is 36 characters long, and a second call must return the same id.
        assertEquals(36, udid.length());
        assertEquals(udid, page.app("udid"));
    }

    // J14
    @Test
    public void getAndSetSplitStoreAndPreferences() {
        start();
        set("txt:note", "stored");
        set("sys_note", "pref");
        // txt: keys go through BrowserStore and other keys go through Settings, so sys_note never
        // reaches the store; a missing key of either kind gives back the default.
        assertEquals("stored", page().get("txt:note"));
        assertEquals("stored", BrowserStore.getValue("txt:note"));
        assertEquals("pref", page().get("sys_note"));
        assertEquals("pref", Settings.getSetting("sys_note"));
        assertEquals("", BrowserStore.getValue("sys_note"));
        assertEquals("def", page().get("none", "def"));
        assertEquals("def", page().get("txt:none", "def"));
    }

    // J15
    @Test
    public void shortCommandsClearAndToast() {
        start();
        set("lang_3", "done");
        CookieManager.getInstance().setCookie("https://h5.example/", "a=1");
        BrowserStore.addHistory("https://example.org/h", "H");
        BrowserStore.addFavorite("https://example.org/f", "F");
        BrowserStore.putValue("txt::page", "<html>saved</html>");
        // The six clearing commands together show six toasts, and the latest one carries the
        // lang_3 text set above.
        for (String c : new String[]{"1", "2", "3", "11", "12", "21"}) cmd(c);
        assertTrue(shadowOf(tab()).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(tab()).wasClearHistoryCalled());
        assertTrue(shadowOf(tab()).wasClearFormDataCalled());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(BrowserStore.historyList().isEmpty());
        assertTrue(BrowserStore.favoriteList().isEmpty());
        assertEquals("", BrowserStore.getValue("txt::page"));
        assertEquals("done", toast());
        assertEquals(6, toasts());

        // 95 broadcasts a shortcut whose launch intent carries the current URL and cmd 1.
        cmd("95");
        Intent shortcut = shadowOf(a).getBroadcastIntents().get(0);
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://h5.example/", open.getStringExtra("url"));
        assertEquals(1, open.getIntExtra("cmd", 0));

        // With a second tab open, 92 and 89 together leave one tab, request a permission with code
        // 127 and show one more toast.
        UrlRouter.openUrl(a, "https://example.org/2");
        cmd("92");
        cmd("89");
        assertEquals(1, a.tabManager.size());
        assertEquals(127, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(7, toasts());
    }

    // J16
    @Test
    public void listCommandsAnswerJson() {
        start();
        // Loading through the helper records history. 105 takes url::title and adds a favorite,
        // and 101 and 102 return the two lists as JSON with u and n keys.
        tab().helper.loadUrl("https://example.org/h");
        cmd("105", "https://example.org/f::Fav");
        assertTrue(cmd("101").contains("\"u\":\"https://example.org/h\""));
        assertTrue(cmd("102").contains("\"n\":\"Fav\""));

        UrlRouter.openUrl(a, "https://example.org/1");
        UrlRouter.openUrl(a, "https://example.org/2");
        String tabs = cmd("301");
        assertTrue(tabs, tabs.contains("\"id\":0") && tabs.contains("\"id\":1") && tabs.contains("\"id\":2"));
        // 302 switches to the tab with the given id, and 303 closes one, leaving two tabs; 304
        // finishes the activity.
        cmd("302", "0");
        assertEquals("https://example.org/h", loaded());
        cmd("301");
        cmd("303", "0");
        assertEquals(2, a.tabManager.size());
        assertEquals("https://example.org/2", a.tabManager.tabs.get(0).initialUrl);
        cmd("304");
        assertTrue(a.isFinishing());
    }

    // J17
    @Test
    public void immediateCommandsAnswerAtOnce() {
        start();
        set("txt:js2:a.example", "a()");
        // These commands answer directly without an idle. 201 with 1 lists stored keys with their
        // values and with 0 lists the keys only; 88 returns a URL's host and 96 a 32-character hex
        // digest.
        assertEquals("[{\"k\":\"txt:js2:a.example\",\"v\":\"a()\"}]", page().cmd("201", "1"));
        assertEquals("[{\"k\":\"txt:js2:a.example\"}]", page().cmd("201", "0"));
        assertEquals("example.org", page().cmd("88", "https://example.org/p?q=1"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", page().cmd("96", "abc"));

        // 998 writes with name::1::content and reads with the bare name; everything after the
        // second separator is kept, so the content may itself contain ::.
        assertEquals("", page().cmd("998", "n.txt::1::hello::world"));
        assertEquals("hello::world", page().cmd("998", "n.txt"));
        // A name containing .. gets an empty answer, and no out.txt appears in the external files
        // directory.
        assertEquals("", page().cmd("998", "../out.txt::1::bad"));
        assertFalse(new File(a.getExternalFilesDir(null), "out.txt").exists());
    }

    // J18
    @Test
    public void uiCommandsDriveTabs() {
        start();
        // 98 opens a URL in a new tab, 312 loads one in the current tab and 311 evaluates a script
        // there.
        cmd("98", "https://example.org/new");
        assertEquals(2, a.tabManager.size());
        cmd("312", "https://example.org/here");
        assertEquals("https://example.org/here", loaded());
        cmd("311", "run()");
        assertEquals("run()", js());
        // 90 and 91 set the user agent and the text encoding; each causes one reload, hence two.
        cmd("90", "UA/1");
        cmd("91", "GBK");
        assertEquals("UA/1", tab().getSettings().getUserAgentString());
        assertEquals("GBK", tab().getSettings().getDefaultTextEncodingName());
        assertEquals(2, shadowOf(tab()).getReloadInvocations());
        cmd("99", "hi");
        assertEquals("hi", toast());
    }

    // J18
    @Test
    public void uiCommandsEditHistoryAndFavorites() {
        start();
        // 105 adds a favorite, 103 retitles it by URL and 104 removes it; 14 also removes a
        // favorite by URL, and 13 removes a history entry.
        cmd("105", "https://example.org/f::Old");
        cmd("103", "https://example.org/f::New");
        assertEquals("New", BrowserStore.favoriteList().get(0).title);
        cmd("104", "https://example.org/f");
        assertTrue(BrowserStore.favoriteList().isEmpty());
        cmd("105", "https://example.org/g::G");
        cmd("14", "https://example.org/g");
        assertTrue(BrowserStore.favoriteList().isEmpty());
        tab().helper.loadUrl("https://example.org/h");
        cmd("13", "https://example.org/h");
        assertTrue(BrowserStore.historyList().isEmpty());
    }

    // J18
    @Test
    public void uiCommandsShareMailAndDownload() {
        start();
        // 31 shares title::text through a chooser, 93 shares five ::-separated fields, 94 opens a
        // mail chooser and 97 shows a download dialog whose message is the URL.
        cmd("31", "Title::Text");
        assertTrue(text(started()).contains("Title") );
        cmd("93", "T::D::https://example.org/s::img.png::site");
        String shared = text(started());
        for (String part : new String[]{"T", "D", "https://example.org/s", "img.png", "site"}) assertTrue(shared.contains(part));
        cmd("94", "me@example.org");
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        cmd("97", "https://example.org/file.zip");
        assertEquals("https://example.org/file.zip", shadowOf(dialog()).getMessage().toString());
    }

    /**
     * Unwraps the intent inside a chooser and reads its shared text.
     */
    static String text(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // J18
    @Test
    public void popupPageDialogShowsHidesAndDeletes() {
        start();
        // 999 takes name::flag::url; the first call shows a dialog holding an H5WebView that loads
        // the URL.
        cmd("999", "pop::0::https://example.org/pop");
        android.app.AlertDialog pop = dialog();
        H5WebView web = (H5WebView) shadowOf(pop).getView();
        assertTrue(pop.isShowing());
        assertEquals("https://example.org/pop", shadowOf(web).getLastLoadedUrl());
        // Another call with flag 0 hides the same dialog and flag 1 shows it again. Once
        // var_tabs_del is 1, flag 0 destroys the web view instead, and the next call builds a new
        // dialog.
        cmd("999", "pop::0::https://example.org/pop");
        assertFalse(pop.isShowing());
        cmd("999", "pop::1::https://example.org/pop");
        assertTrue(pop.isShowing());
        set("var_tabs_del", "1");
        cmd("999", "pop::0::https://example.org/pop");
        assertTrue(shadowOf(web).wasDestroyCalled());
        cmd("999", "pop::0::https://example.org/pop");
        assertNotEquals(pop, dialog());
    }
}
