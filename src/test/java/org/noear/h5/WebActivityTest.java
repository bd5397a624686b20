package org.noear.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.noear.h5.controller.WebActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    static WebActivity start(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static String loaded(WebActivity a) {
        return shadowOf(a.tabManager.currentTab).getLastLoadedUrl();
    }

    // J1
    @Test
    public void launcherOpensHomeOrTheUrlExtra() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WebActivity a = start(launcher);
        assertEquals(1, a.tabManager.size());
        assertEquals("https://h5.example/", loaded(a));

        a = start(new Intent(launcher).putExtra("url", "https://example.org/a"));
        assertEquals("https://example.org/a", loaded(a));
    }
}
