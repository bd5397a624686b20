/*
 * Runs as a JUnit test with no assertions, so it passes whenever the activity starts and its value
 * lies in the printed output.
 */
package org.noear.h5;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.noear.h5.controller.WebActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the launcher's part: starts WebActivity as Android would and prints what it opened. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An optional url system property, when it is non-empty, becomes the url extra of the
        // launcher intent.
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) intent.putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        System.out.println("tab: " + activity.tabManager.currentTab.getUrl());
        System.out.println("tabs: " + activity.tabManager.size());
        StringBuilder labels = new StringBuilder();
        ViewGroup menu = activity.footMenuContainer;
        // Every foot menu child is cast to TextView, so a child that is not a TextView would fail
        // the run; the labels are joined with spaces and trimmed.
        for (int i = 0; i < menu.getChildCount(); i++) labels.append(((TextView) menu.getChildAt(i)).getText()).append(' ');
        System.out.println("menu: " + labels.toString().trim());
    }
}
