/*
 * A shared do-nothing ValueCallback, used where an API needs a callback but the result is not
 * needed, such as the asynchronous cookie removal in WebViewHelper.clearCookies. The single
 * instance holds no state, so one object serves every caller.
 */
package org.noear.h5.dao;

import android.webkit.ValueCallback;

final class NoopValueCallback implements ValueCallback {

    @Override
    public final void onReceiveValue(Object value) {

    }

    public static ValueCallback instance(){
        return INSTANCE;
    }

    private NoopValueCallback(){}
    private static final NoopValueCallback INSTANCE = new NoopValueCallback();
}
