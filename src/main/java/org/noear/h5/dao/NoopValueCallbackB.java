package org.noear.h5.dao;

import android.webkit.ValueCallback;

final class NoopValueCallbackB implements ValueCallback {

    @Override
    public final void onReceiveValue(Object value) {

    }

    public static ValueCallback instance(){
        return INSTANCE;
    }

    private NoopValueCallbackB(){}
    private static final NoopValueCallbackB INSTANCE = new NoopValueCallbackB();
}
