package org.noear.h5.download;

import org.noear.h5.dao.AppUtil;
import org.noear.h5.dao.Settings;
import org.noear.h5.callback.TwoArgCallback;
import org.noear.h5.listener.H5WebView;

final class DownloadConfirmListener implements TwoArgCallback {
    private final H5WebView webView;
    private final String url;
    private final boolean picture;

    DownloadConfirmListener(H5WebView webView,String url,boolean picture){
        this.webView = webView;
        this.url = url;
        this.picture = picture;
    }

    @Override
    public final void accept(Object arg0, Object arg1) {
        H5WebView webView = this.webView;
        String url = this.url;
        boolean picture = this.picture;

        Boolean _g = (Boolean)arg0;
        String _t = (String)arg1;

        if (_g) {
            webView.post(DownloadTask.create(webView, url, picture));
        } else {
            if("mid".equals(_t)) {
                AppUtil.copyToClipboard(url);
                AppUtil.showToast(Settings.getSetting("lang_21"));
            }
        }
    }
}
