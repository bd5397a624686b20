/*
 * Tests how the activity reacts to launch intents, later intents, URL routing and the back, menu
 * and keyboard events. start(...) relaunches with a given intent, and ctl.newIntent delivers one
 * to the running activity. Each test reads the result from the tab list, the last loaded URL, the
 * toolbar visibility or the intent sent out. The search and view helpers build the two kinds of
 * incoming intent.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.noear.h5.UrlRouter;

public class StartTest extends AppCase {
    /**
     * The query travels in the SearchManager.QUERY extra, which the app feeds into
     * sys_search_engine_url.
     */
    static Intent search(String q) {
        return new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, q);
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    // J1
    @Test
    public void launchOpensHomeUrlExtraViewOrSearch() {
        start();
        assertEquals(1, a.tabManager.size());
        assertEquals("https://h5.example/", loaded());
        start(search("cat"));
        // With no search URL template, a search launch loads the home URL instead.
        assertEquals("empty search URL falls back to home", "https://h5.example/", loaded());

        set("sys_search_engine_url", "https://s.example/?q=%s");
        set("sys_tool_bar", "1");
        start(search("cat"));
        assertEquals("https://s.example/?q=cat", loaded());
        start(launcher().putExtra("url", "https://example.org/a"));
        assertEquals("https://example.org/a", loaded());
        assertEquals(View.VISIBLE, a.toolbarManager.buttonBar.getVisibility());
        start(view("https://example.org/v").putExtra("cmd", 1));
        assertEquals("https://example.org/v", loaded());
        // A VIEW launch hides the toolbar even though sys_tool_bar is on, while the url-extra
        // launch above shows it.
        assertEquals(View.GONE, a.toolbarManager.buttonBar.getVisibility());
    }

    // J2
    @Test
    public void newIntentAddsSwitchesOrSearches() {
        start();
        set("sys_tool_bar", "1");
        // A VIEW intent on a running activity opens a second tab with the toolbar hidden.
        ctl.newIntent(view("https://example.org/v"));
        assertEquals(2, a.tabManager.size());
        assertEquals(View.GONE, a.toolbarManager.buttonBar.getVisibility());

        // The home URL does not add a tab. The current tab becomes the one whose initial URL is
        // home, and the toolbar is shown again.
        ctl.newIntent(launcher().putExtra("url", "https://h5.example/"));
        assertEquals(2, a.tabManager.size());
        assertEquals("https://h5.example/", tab().initialUrl);
        assertEquals(View.VISIBLE, a.toolbarManager.buttonBar.getVisibility());
        ctl.newIntent(launcher().putExtra("url", "https://example.org/m"));
        assertEquals(3, a.tabManager.size());
        assertEquals("https://example.org/m", loaded());

        ctl.newIntent(search("dog"));
        assertEquals("an empty search URL is ignored", 3, a.tabManager.size());
        set("sys_search_engine_url", "https://s.example/?q=%s");
        ctl.newIntent(search("dog"));
        assertEquals("https://s.example/?q=dog", loaded());
    }

    // J3
    @Test
    public void openUrlRoutesWebUrlsToTabsAndOthersOut() {
        start();
        // ftp and protocol-relative URLs each get a tab, making three with home. The market: URL
        // leaves as an ACTION_VIEW intent and adds none.
        UrlRouter.openUrl(a, "ftp://example.org/f");
        UrlRouter.openUrl(a, "//example.org/x");
        assertEquals(3, a.tabManager.size());
        assertEquals("//example.org/x", loaded());
        UrlRouter.openUrl(a, "market://details?id=x");
        Intent out = started();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("market://details?id=x", out.getDataString());
        assertEquals(3, a.tabManager.size());
    }

    /**
     * Sends both the down and the up event, then runs posted main-looper work so toasts and
     * finish() take effect before the check.
     */
    void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    // J4
    @Test
    public void backGoesBackClosesTabThenExitsOnSecondPress() {
        start();
        set("lang_2", "press again");
        shadowOf(tab()).setCanGoBack(true);
        back();
        // When the page has history, back calls goBack once and closes nothing.
        assertEquals(1, shadowOf(tab()).getGoBackInvocations());

        UrlRouter.openUrl(a, "https://example.org/t");
        back();
        // The new tab has no history, so back closes it and leaves the home tab.
        assertEquals(1, a.tabManager.size());
        shadowOf(tab()).setCanGoBack(false);
        back();
        // On the last tab with no history, the first back only shows the lang_2 toast. The second
        // back finishes the activity.
        assertEquals("press again", toast());
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    // J5
    @Test
    public void menuKeyTogglesFooterMenu() {
        start();
        // Each menu-key press flips the footer menu between visible and gone.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, a.footScroll.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, a.footScroll.getVisibility());
    }

    // J6
    @Test
    public void keyboardHidesFootBarAndShowsItBack() {
        start();
        View root = a.mainView.getRootView();
        int full = a.mainView.getHeight();
        // Shrinking the main view by 300 dp relative to the root looks like a soft keyboard
        // opening, and the layout callback hides the footer.
        a.mainView.layout(0, 0, root.getWidth(), root.getHeight() - AppUtil.dpToPx(300));
        a.mainView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, a.footBar.getVisibility());
        a.mainView.layout(0, 0, root.getWidth(), full);
        a.mainView.getViewTreeObserver().dispatchOnGlobalLayout();
        // After the full height returns, the footer shows again only once the looper is advanced
        // 20 ms, so the show is posted with a delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.VISIBLE, a.footBar.getVisibility());
    }
}
