/*
 * Runs one command, named by a string code, with a single string argument; commands that need
 * several fields join them with "::". Some cases act on the WebView the task was created for and
 * its activity. Others act on whichever tab is current when run() executes, which can be a
 * different one. Tab commands edit TabManager's lists and frameView directly, and store commands
 * end with JsonUtil.showTip().
 */
package org.noear.h5.dao;

import org.noear.h5.UrlRouter;
import org.noear.h5.download.DownloadHandler;
import org.noear.h5.listener.H5WebView;

final class UrlCommandTask implements Runnable {
    private final H5WebView browser;
    private final String    command;
    private final String    argument;

    private UrlCommandTask(H5WebView browser, String command, String argument) {
        this.browser = browser;
        this.command = command;
        this.argument = argument;
    }

    public static Runnable create(H5WebView browser, String command, String argument) {
        return new UrlCommandTask(browser, command, argument);
    }

    @Override
    public final void run() {
        H5WebView browser = this.browser;
        String    cmd = this.command;
        String    arg = this.argument;

        // Get current WebView for dynamic target
        H5WebView currentTab = browser.activity.tabManager.currentTab;

        switch (cmd) {
            case "98":
                UrlRouter.openUrl(browser.activity, arg);
                break;

            case "312":
                currentTab.loadUrl(arg);
                break;

            case "302":
                // arg must be a decimal tab index; Integer.parseInt throws on anything else.
                browser.activity.tabManager.switchTo(Integer.parseInt(arg));
                break;

            // Closes the tab at position pos, which is not necessarily the current one. The tab is
            // hidden, removed from tabs by index and from tabHistory by identity, detached, then
            // destroyed. The activity finishes when no tabs remain.
            case "303":
                TabManager tabManager = browser.activity.tabManager;
                int        pos = Integer.parseInt(arg);
                H5WebView  tab = tabManager.tabs.get(pos);

                tab.hide();
                tabManager.tabs.remove(pos);
                tabManager.tabHistory.remove(tab);
                tabManager.activity.frameView.removeView(tab);
                tab.destroy();

                if (tabManager.tabs.size() == 0) {
                    tabManager.activity.finish();
                } else {
                    // If pos equals the current tab's pageIndex, the tab now before it becomes
                    // current and resumes. For example, closing position 2 of [A, B, C] makes B
                    // current.
                    if (pos == tabManager.currentTab.pageIndex) {
                        tabManager.currentTab = tabManager.tabs.get(pos - 1);
                        tabManager.currentTab.resume();
                    }
                }
                break;

            case "311":
                currentTab.runScript(arg);
                break;

            case "31":
                // arg is "title::text". String.split drops trailing empty strings, so an empty
                // second field leaves one element and [1] throws.
                String[] titleText = arg.split("::");
                AppUtil.shareText(browser.activity, titleText[0], titleText[1]);
                break;

            case "90":
                // Loading stops before the setting changes, and reload applies the new user agent.
                // Case 91 does the same for the default text encoding.
                currentTab.stopLoading();
                currentTab.getSettings().setUserAgentString(arg);
                currentTab.reload();
                break;

            case "91":
                currentTab.stopLoading();
                currentTab.getSettings().setDefaultTextEncodingName(arg);
                currentTab.reload();
                break;

            case "105":
                // arg is "url::title", with the same split rule as above.
                String[] urlTitle = arg.split("::");
                BrowserStore.addFavorite(urlTitle[0], urlTitle[1]);
                JsonUtil.showTip();
                break;

            case "13":
                BrowserStore.removeHistory(arg);
                JsonUtil.showTip();
                break;

            case "14":
            case "104":
                BrowserStore.removeFavorite(arg);
                JsonUtil.showTip();
                break;

            case "103":
                // arg is "url::new title"; the stored title for that url is replaced.
                String[] urlNewTitle = arg.split("::");
                BrowserStore.updateFavoriteTitle(urlNewTitle[0], urlNewTitle[1]);
                JsonUtil.showTip();
                break;

            case "93":
                // arg needs five "::"-separated fields, which are passed in order along with the
                // browser.
                String[] shareFields = arg.split("::");
                AppUtil.shareText(browser, shareFields[0], shareFields[1], shareFields[2], shareFields[3], shareFields[4]);
                break;

            case "94":
                AppUtil.sendEmail(browser.activity, arg);
                break;

            case "97":
                DownloadHandler.startDownload(currentTab, arg, false);
                break;

            case "99":
                AppUtil.showToast(arg);
                break;

            case "999":
                // arg needs three "::"-separated fields, which are passed in order to
                // DialogManager.show.
                String[] tagShowUrl = arg.split("::");
                DialogManager.show(browser.activity, tagShowUrl[0], tagShowUrl[1], tagShowUrl[2]);
                break;

            // Unknown codes are ignored, and no tip is shown for them.
            default:
                break;
        }
    }
}
