/*
 * Tests of the foot bar, foot menu, favorite star and tool bar. Each test clicks or long-presses
 * real views of the started activity and checks the store, the tabs, the clipboard, started
 * intents or scripts evaluated on the tab. Labels and scripts are configured through set, which
 * idles the looper so views update before the assertions.
 */
package org.noear.h5.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.noear.h5.UrlRouter;
import org.noear.h5.download.UrlHasher;

public class MenuTest extends AppCase {
    TextView menu(String label) {
        return button(a.footMenuContainer, label);
    }

    // J7
    @Test
    public void dotsTogglesMenuAndLongPressCopiesUrl() {
        start();
        // The ... button toggles the scrolling foot menu; a long press copies the current URL to
        // the clipboard and shows it in a toast.
        TextView dots = button(a.footBar, "...");
        dots.performClick();
        assertEquals(View.VISIBLE, a.footScroll.getVisibility());
        dots.performClick();
        assertEquals(View.GONE, a.footScroll.getVisibility());
        dots.performLongClick();
        assertEquals("https://h5.example/", toast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.example/", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // J8
    @Test
    public void favoriteStarTogglesStoreAndLongPressShares() {
        start(launcher().putExtra("url", "https://example.org/f"));
        // The star reads ☆ when the page is not a favorite and ★ when it is, and each click flips
        // both the star and the store.
        TextView star = a.addinBar.favoriteButton;
        assertEquals("☆", star.getText().toString());
        star.performClick();
        assertEquals("★", star.getText().toString());
        assertTrue(BrowserStore.isFavorite("https://example.org/f"));
        star.performClick();
        assertEquals("☆", star.getText().toString());
        assertFalse(BrowserStore.isFavorite("https://example.org/f"));

        // A long press shares the URL through a chooser wrapping a send intent.
        star.performLongClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.org/f"));
    }

    // J9
    @Test
    public void reloadReloadsAndLongPressRunsMoreScript() {
        start();
        set("set:btn:more:js", "more()");
        // ↻ reloads the tab, and a long press runs the script stored under set:btn:more:js.
        menu("↻").performClick();
        assertEquals(1, shadowOf(tab()).getReloadInvocations());
        menu("↻").performLongClick();
        assertEquals("more()", js());
    }

    // J10
    @Test
    public void closeClosesTabFinishesOnLastAndLongPressResets() {
        start();
        UrlRouter.openUrl(a, "https://example.org/1");
        UrlRouter.openUrl(a, "https://example.org/2");
        // With three tabs open, × closes the current one and shows the previous tab.
        menu("×").performClick();
        assertEquals(2, a.tabManager.size());
        assertEquals("https://example.org/1", loaded());
        // A long press resets to a single home tab, with one view in the frame and one id listed
        // by 301; × on the last tab finishes the activity.
        menu("×").performLongClick();
        assertEquals(1, a.tabManager.size());
        assertEquals("https://h5.example/", loaded());
        assertEquals(1, a.frameView.getChildCount());
        assertEquals(1, cmd("301").split("\"id\"").length - 1);
        menu("×").performClick();
        assertTrue(a.isFinishing());
    }

    // J11
    @Test
    public void addinButtonsRunTheirScriptAndCapTheMenu() {
        start();
        set("sys_menus_max", "6");
        set("txt:addin:fun:1", "one()");
        set("set:addin:btn:1", "Alpha");
        set("set:addin:btn:2:b", "Beta");
        // While only Alpha and Beta exist, the menu scroll wraps its content; after Gamma it is
        // fixed at 300 dp, and 300 answers 3.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, a.footScroll.getLayoutParams().height);
        set("set:addin:btn:1:a", "Gamma");
        assertEquals(AppUtil.dpToPx(300), a.footScroll.getLayoutParams().height);
        assertEquals("3", cmd("300"));

        // Gamma's key ends in a tag, so its click runs the script stored under its number 1.
        menu("Gamma").performClick();
        assertEquals("one()", js());
        menu("Alpha").performClick();
        assertEquals("tag too short: nothing runs", "one()", js());
    }

    // J12
    @Test
    public void toolBarButtonsRunScriptsShowLabelsAndDim() {
        start();
        set("sys_tool_bar", "1");
        // A second activity is started so that it is built with sys_tool_bar already set.
        start();
        ToolBar bar = a.toolbarManager;
        assertEquals(View.VISIBLE, bar.buttonBar.getVisibility());
        // Starting a page without back history dims the back button, and the menu button sits
        // last, after the four script buttons.
        shadowOf(tab()).getWebViewClient().onPageStarted(tab(), tab().getUrl(), null);
        assertEquals(Color.parseColor("#44000000"), bar.backButton.getCurrentTextColor());
        assertEquals(bar.menuButton, bar.buttonBar.getChildAt(4));

        // Back reads its script from a page key and forward from a host key, while home and tabs
        // use global keys; the tabs label comes from a host key.
        Uri uri = tab().getUri();
        set("txt:" + UrlHasher.buildPageKey(uri, "btn:bk:js:"), "bk()");
        set("txt:" + UrlHasher.buildHostKey(uri, "btn:fw:js:"), "fw()");
        set("set:btn:h5:js", "h5()");
        set("set:btn:tabs:js", "tabs()");
        set("set:" + UrlHasher.buildHostKey(uri, "btn:tabs:txt:"), "Tabs");
        // Progress refreshes the labels, so the host-keyed tabs label appears while back keeps its
        // default.
        shadowOf(tab()).getWebChromeClient().onProgressChanged(tab(), 50);
        assertEquals("Tabs", bar.tabsButton.getText().toString());
        assertEquals("≺", bar.backButton.getText().toString());
        set("set:btn:h5:txt", "Home");
        assertEquals("Home", bar.homeButton.getText().toString());
        String[] scripts = {"bk()", "fw()", "h5()", "tabs()"};
        // The first four bar children are back, forward, home and tabs, and each evaluates its own
        // script.
        for (int i = 0; i < 4; i++) {
            bar.buttonBar.getChildAt(i).performClick();
            assertEquals(scripts[i], js());
        }

        // Once the tab can go back, a finished page restores the back button to black.
        shadowOf(tab()).setCanGoBack(true);
        shadowOf(tab()).getWebViewClient().onPageFinished(tab(), tab().getUrl());
        assertEquals(Color.BLACK, bar.backButton.getCurrentTextColor());
        set("sys_menu_left", "1");
        // sys_menu_left moves the menu button to the front, and the labels stay as they were.
        assertEquals(bar.menuButton, bar.buttonBar.getChildAt(0));
        assertEquals("Tabs", bar.tabsButton.getText().toString());
    }
}
