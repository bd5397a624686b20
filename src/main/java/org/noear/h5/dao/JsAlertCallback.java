/*
 * Completes a JavaScript alert by confirming the result whatever button was used, since an alert
 * reports no choice back to the page.
 */
package org.noear.h5.dao;

import android.webkit.JsResult;

import org.noear.h5.callback.TwoArgCallback;

final class JsAlertCallback implements TwoArgCallback<Boolean, String>{
    private final JsResult result;
    JsAlertCallback(JsResult result){
        this.result = result;
    }

    @Override
    public final void accept(final Boolean confirmed, final String input) {
        result.confirm();
    }
}
