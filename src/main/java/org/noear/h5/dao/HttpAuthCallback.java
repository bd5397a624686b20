/*
 * Settles an HTTP authentication request from the two-field dialog. With credentials, it proceeds
 * and stores them on the WebView for the host and realm, so ViewClient answers the next request
 * from that store without a dialog. Without them, it cancels.
 */
package org.noear.h5.dao;

import android.webkit.HttpAuthHandler;

import org.noear.h5.callback.TwoArgCallback;

final class HttpAuthCallback implements TwoArgCallback<Boolean, String[]>{
    private final HttpAuthHandler handler;
    private final ViewClient owner;
    private final String host;
    private final String realm;

    HttpAuthCallback(ViewClient owner, HttpAuthHandler handler, String host, String realm){
        this.owner = owner;
        this.handler = handler;
        this.host = host;
        this.realm = realm;
    }

    @Override
    public final void accept(final Boolean confirmed, final String[] info) {
        // The confirmed flag is ignored; only info decides. It must hold the user name first, then
        // the password.
        if (info != null) {
            handler.proceed(info[0], info[1]);
            owner.helper.webView.setHttpAuthUsernamePassword(host, realm, info[0], info[1]);
        } else {
            handler.cancel();
        }
    }
}
