/*
 * Checks the smaller rules the job tests rely on. These are BrowserStore key namespaces, history
 * and favourites, the regex cache, Settings defaults and colour parsing, UrlHasher keys and URL
 * kinds, resource blocking, toolbar lookup order, download routing, setting propagation and tab
 * order. The store and settings tests call BrowserStore and Settings directly without start(). The
 * rest start the activity and go through the AppCase helpers. Writing with BrowserStore.putValue
 * and writing with set(...) can behave differently, and some tests rely on that difference.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.util.List;

import org.junit.Test;
import org.noear.h5.AppUtils;
import org.noear.h5.UrlRouter;
import org.noear.h5.download.DownloadHandler;
import org.noear.h5.download.UrlHasher;
import org.noear.h5.listener.H5WebView;
import org.noear.h5.model.HistoryItem;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules that the jobs rest on. */
public class RulesTest extends AppCase {
    @Test
    public void storeKeepsTxtAndSetKeysApartAndEmptyValuesDelete() {
        // Removing the "txt::" prefix drops only txt::a. txt:js:a shares the "txt:" start but not
        // the full prefix, so it survives, and it is then the only key under "txt:".
        BrowserStore.putValue("txt::a", "page");
        BrowserStore.putValue("txt:js:a", "js");
        BrowserStore.putValue("set:a", "set");
        BrowserStore.removeByPrefix("txt::");
        assertEquals("gone", BrowserStore.getValue("txt::a", "gone"));
        assertEquals("js", BrowserStore.getValue("txt:js:a"));
        assertEquals("set", BrowserStore.getValue("set:a"));
        assertEquals(1, BrowserStore.queryKeys("txt:", false).size());
        // Storing an empty value deletes the key, so the getter returns the supplied default.
        BrowserStore.putValue("set:a", "");
        assertEquals("def", BrowserStore.getValue("set:a", "def"));
    }

    @Test
    public void historyIsNewestFirstOncePerUrlAndSkipsHomeAndPrivateMode() {
        BrowserStore.addHistory("https://example.org/1", "one");
        BrowserStore.addHistory("https://example.org/2", "two");
        // Re-adding URL 1 keeps a single entry for it, with the newer title and a higher id. The
        // home-host URL is skipped, and nothing is recorded in private mode. That leaves two
        // entries, "again" then "two", in descending id order.
        BrowserStore.addHistory("https://example.org/1", "again");
        BrowserStore.addHistory("https://h5.example/x", "home");
        Settings.putSetting("sys_private_mode", "1");
        BrowserStore.addHistory("https://example.org/3", "private");
        List<HistoryItem> list = BrowserStore.historyList();
        assertEquals(2, list.size());
        assertEquals("again", list.get(0).title);
        assertTrue(list.get(0).id > list.get(1).id);

        BrowserStore.addFavorite("https://example.org/f", "F");
        BrowserStore.updateFavoriteTitle("https://example.org/f", "G");
        assertEquals("G", BrowserStore.favoriteList().get(0).title);
        assertFalse(BrowserStore.isFavorite(""));
        // isFavorite is true only for favourites. An empty URL and a URL that is only in history
        // both give false.
        assertFalse(BrowserStore.isFavorite("https://example.org/1"));
    }

    @Test
    public void patternsAreCachedAndBadOnesMatchNothing() {
        BrowserStore.putValue("txt:expr:t", "ad");
        // getPattern returns the same cached Pattern for a key. Changing the value with putValue
        // alone does not rebuild it, so the old "ad" pattern still matches.
        assertSame(BrowserStore.getPattern("txt:expr:t"), BrowserStore.getPattern("txt:expr:t"));
        BrowserStore.putValue("txt:expr:t", "other");
        assertTrue(BrowserStore.getPattern("txt:expr:t").matcher("ad").find());
        BrowserStore.putValue("txt:expr:bad", "([");
        // An invalid regex does not throw. It yields a pattern that matches nothing, even text
        // containing the literal characters. A missing key yields the pattern "##".
        assertFalse(BrowserStore.getPattern("txt:expr:bad").matcher("([ad").find());
        assertEquals("##", BrowserStore.getPattern("txt:expr:none").pattern());
    }

    @Test
    public void settingsDefaultsAndColours() {
        // These are the built-in defaults when no key is stored.
        assertEquals(8, Settings.getIntSetting("sys_menus_max"));
        assertTrue(Settings.isFullscreen());
        assertTrue(Settings.isLayoutReset());
        assertEquals(100, Settings.getTextZoom());
        assertFalse(Settings.isToolBarShown());
        Settings.putSetting("sys_tool_bar", "1");
        assertTrue(Settings.isToolBarShown());
        // toolBarDisabled overrides the stored sys_tool_bar value while it is true. It is reset so
        // later checks see the setting again.
        Settings.toolBarDisabled = true;
        assertFalse(Settings.isToolBarShown());
        Settings.toolBarDisabled = false;
        Settings.putSetting("c", "red");
        // "red" is not accepted as a colour and falls back to the "#ffffff" default, while the
        // "#00ff00" form parses to green.
        assertEquals(Color.WHITE, Settings.getColorSetting("c", "#ffffff"));
        Settings.putSetting("c", "#00ff00");
        assertEquals(Color.GREEN, Settings.getColorSetting("c", "#ffffff"));
        Settings.putSetting("s", "");
        assertEquals("def", Settings.getStringSetting("s", "def"));
    }

    @Test
    public void urlKeysAndUrlKinds() {
        Uri a1 = Uri.parse("https://example.org/item/12?x=1");
        Uri a2 = Uri.parse("https://example.org/item/345");
        Uri b = Uri.parse("https://example.org/other/1");
        // Paths that differ only in a number segment and a query map to the same page key. A
        // different path word or a different prefix gives a different key.
        assertEquals(UrlHasher.buildPageKey(a1, "p"), UrlHasher.buildPageKey(a2, "p"));
        assertNotEquals(UrlHasher.buildPageKey(a1, "p"), UrlHasher.buildPageKey(b, "p"));
        assertNotEquals(UrlHasher.buildPageKey(a1, "p"), UrlHasher.buildPageKey(a1, "q"));
        // Host keys depend only on the host and the prefix, so /item and /other share one. A null
        // URI gives an empty key.
        assertEquals(UrlHasher.buildHostKey(a1, "p"), UrlHasher.buildHostKey(b, "p"));
        assertEquals("", UrlHasher.buildHostKey(null, "p"));

        // http, https, ftp, file and protocol-relative "//" URLs count as web URLs, while mailto:,
        // javascript: and about: do not.
        for (String web : new String[]{"http://a", "https://a", "ftp://a", "file:///a", "//a"}) assertTrue(web, AppUtils.isUrl(web));
        for (String other : new String[]{"mailto:a", "javascript:x()", "about:blank"}) assertFalse(other, AppUtils.isUrl(other));
        assertTrue(AppUtil.isHomeUrl("https://h5.example/x"));
        // The home host has to be the URL's own host. Appearing inside a query parameter does not
        // count, and an empty string is never home.
        assertFalse(AppUtil.isHomeUrl("https://a.example/?r=https://h5.example/"));
        assertFalse(AppUtil.isHomeUrl(""));
    }

    @Test
    public void blockingLetsImagesThroughOnWifiAndAsksForFiles() {
        start();
        set("sys_no_img", "1");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is connected Wi-Fi. Under sys_no_img images are still let through on
        // Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        tab().helper.loadUrl("https://example.org/");
        assertFalse(tab().helper.isBlockedResource("https://example.org/a.jpg"));
        assertFalse(tab().helper.isBlockedResource("file:///sdcard/a.html"));
        assertEquals(126, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("file:///sdcard/a.html", a.pendingDownload.url);
    }

    @Test
    public void toolBarLabelsAndScriptsPreferPageThenHostThenGlobal() {
        start();
        Uri uri = tab().getUri();
        ToolBar bar = a.toolbarManager;
        set("set:btn:bk:txt", "G");
        set("set:" + UrlHasher.buildHostKey(uri, "btn:bk:txt:"), "H");
        set("set:" + UrlHasher.buildPageKey(uri, "btn:bk:txt:"), "P");
        set("set:" + UrlHasher.buildHostKey(uri, "btn:fw:txt:"), "H");
        set("set:btn:fw:txt", "G");
        set("txt:" + UrlHasher.buildHostKey(uri, "btn:bk:js:"), "host()");
        set("txt:" + UrlHasher.buildPageKey(uri, "btn:bk:js:"), "page()");
        set("set:btn:bk:js", "global()");
        set("set:btn:fw:js", "global()");
        set("txt:" + UrlHasher.buildHostKey(uri, "btn:fw:js:"), "host()");
        bar.lastUri = null;
        bar.refresh();
        // Lookup prefers the page key, then the host key, then the global key. Back has all three
        // and shows "P". Forward has only host and global and shows "H". Home has none and shows
        // its built-in "H5".
        assertEquals("P", bar.backButton.getText().toString());
        assertEquals("H", bar.forwardButton.getText().toString());
        assertEquals("H5", bar.homeButton.getText().toString());
        bar.backButton.performClick();
        // Scripts follow the same order. The page and host scripts are read from "txt:" keys,
        // while the global one is a "set:" key.
        assertEquals("page()", js());
        bar.forwardButton.performClick();
        assertEquals("host()", js());
    }

    @Test
    public void downloadGoesOutsideUnlessExcludedAndConfirmCancelDoesNothing() {
        start();
        set("set:addin:down:cls", "c::com.dl::com.dl.Main");
        // A three-part add-in value sends the download outside at once, with no confirmation.
        DownloadHandler.startDownload(tab(), "https://example.org/x.zip", false);
        assertEquals("com.dl.Main", started().getComponent().getClassName());
        set("set:addin:down:cls", "nodelimiter");
        DownloadHandler.startDownload(tab(), "https://example.org/i.png", true);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(a.pendingDownload);
        DownloadHandler.startDownload(tab(), "https://example.org/i.png", true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.pendingDownload.picture);
    }

    @Test
    public void settingEffectsReachEveryTabAndTheWindow() {
        start();
        UrlRouter.openUrl(a, "https://example.org/");
        set("sys_txt_zoom", "150");
        set("sys_layout_reset", "0");
        set("sys_app_effect", "2");
        set("sys_ua", "Custom-Agent/1.0");
        set("sys_fullscreen", "0");
        set("sys_tool_bar", "1");
        // Each set(...) above takes effect at once. The text zoom reaches the current tab, and the
        // layout algorithm, layer type and user agent reach every open tab.
        assertEquals(View.VISIBLE, a.toolbarManager.buttonBar.getVisibility());
        assertEquals(150, tab().getSettings().getTextZoom());
        for (H5WebView t : a.tabManager.tabs) {
            assertEquals(WebSettings.LayoutAlgorithm.NORMAL, t.getSettings().getLayoutAlgorithm());
            assertEquals(View.LAYER_TYPE_HARDWARE, t.getLayerType());
            assertEquals("Custom-Agent/1.0", t.getSettings().getUserAgentString());
        }
        // With sys_fullscreen off, the window's fullscreen flag is cleared.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        set("sys_ua", "");
        set("sys_ua_add", "H5App");
        // An empty sys_ua keeps the default agent, and sys_ua_add is appended after a single
        // space.
        assertTrue(tab().getSettings().getUserAgentString().endsWith(" H5App"));

        BrowserStore.putValue("txt:expr:newtab", "a");
        // A value written with putValue is not seen by getPattern for this key. Only the later
        // set(...) makes the new pattern take effect.
        assertFalse(BrowserStore.getPattern("txt:expr:newtab").matcher("a").find());
        set("txt:expr:newtab", "b");
        assertTrue(BrowserStore.getPattern("txt:expr:newtab").matcher("b").find());
    }

    @Test
    public void tabsKeepTheShownOneLast() {
        start();
        H5WebView home = tab();
        UrlRouter.openUrl(a, "https://example.org/1");
        H5WebView one = tab();
        // Opening a URL adds a tab, shows it and hides the previous one.
        assertEquals(View.GONE, home.getVisibility());
        a.buildTabList();
        a.tabManager.switchTo(0);
        assertSame(home, tab());
        // Switching to index 0 moves that tab to the end of the list, so the shown tab is always
        // last.
        assertSame(home, a.tabManager.tabs.get(1));
        assertEquals(View.VISIBLE, home.getVisibility());
        a.tabManager.closeCurrentTab();
        assertSame(one, tab());
        // Closing the shown tab brings back the remaining one and leaves it alone in tabHistory.
        // Closing the last tab leaves no current tab.
        assertEquals(List.of(one), a.tabManager.tabHistory);
        a.tabManager.closeCurrentTab();
        assertNull(a.tabManager.currentTab);
    }
}
