/*
 * Maps the dialog answer onto a JavaScript confirm: OK confirms, so confirm() returns true in the
 * page, and anything else cancels, so it returns false.
 */
package org.noear.h5.dao;

import android.webkit.JsResult;

import org.noear.h5.callback.TwoArgCallback;

final class JsConfirmCallback implements TwoArgCallback<Boolean, String>{
    private final JsResult result;
    JsConfirmCallback(JsResult result){
        this.result = result;
    }

    @Override
    public final void accept(final Boolean confirmed, final String input) {
        // confirmed is unboxed here, so it must not be null.
        if (confirmed){
            result.confirm();
        }
        else{
            result.cancel();
        }
    }
}
