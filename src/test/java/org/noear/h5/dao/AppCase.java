/*
 * Base class for the Robolectric tests. It resets the shared BrowserStore before each test, starts
 * WebActivity through an ActivityController, and offers helpers that act as a page through an
 * H5EXT bound to the current tab. Helpers that may post work idle the main looper afterwards, so
 * assertions see the effects. Inspection helpers read Robolectric shadows of the tab, the
 * activity, toasts and dialogs.
 */
package org.noear.h5.dao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts WebActivity as Android does and drives it as its user and its pages do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Kept so tests can drive lifecycle and configuration changes after start; a holds the same
     * activity.
     */
    protected ActivityController<WebActivity> ctl;
    protected WebActivity a;

    /** The store outlives each test's App: every test starts on an empty one. */
    @Before
    public void wipeStore() {
        BrowserStore.removeByPrefix("");
        BrowserStore.removeByPrefix("txt:");
        BrowserStore.clearHistory();
        BrowserStore.clearFavorites();
        // patternCache is reached statically on BrowserStore, so patterns from an earlier test
        // would otherwise carry over.
        BrowserStore.patternCache.clear();
    }

    protected static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    protected WebActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so tabs and menus exist
        // when this returns.
        ctl = Robolectric.buildActivity(WebActivity.class, intent).setup();
        return a = ctl.get();
    }

    protected WebActivity start() {
        return start(launcher());
    }

    protected H5WebView tab() {
        return a.tabManager.currentTab;
    }

    /** What a page on the current tab calls. */
    protected H5EXT page() {
        // A new H5EXT on each call, bound to whichever tab is current at that moment.
        return new H5EXT(tab());
    }

    protected void set(String key, String val) {
        page().set(key, val);
        idle();
    }

    protected String cmd(String code) {
        String r = page().cmd(code);
        idle();
        return r;
    }

    protected String cmd(String code, String val) {
        String r = page().cmd(code, val);
        idle();
        return r;
    }

    /**
     * Runs the tasks already queued on the main looper, so posted toasts, dialogs and tab changes
     * take effect.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String loaded() {
        return shadowOf(tab()).getLastLoadedUrl();
    }

    protected String js() {
        return shadowOf(tab()).getLastEvaluatedJavascript();
    }

    protected Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the latest dialog. */
    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    protected static TextView button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // Matches only TextView children whose text is exactly the given label; a missing
            // button throws AssertionError, so the test fails at the lookup.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no button " + text);
    }
}
