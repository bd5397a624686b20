/*
 * Sends URL-like strings, as judged by AppUtils.isUrl, to a new tab and hands everything else to
 * AppUtil.openUrl.
 */
package org.noear.h5;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.dao.AppUtil;

public final class UrlRouter {
    public static void openUrl(WebActivity activity, String url){
        if (AppUtils.isUrl(url)) {
            activity.tabManager.addTab(url);
        } else {
            AppUtil.openUrl(activity, url);
        }
    }
}
