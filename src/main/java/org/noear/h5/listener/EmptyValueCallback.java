/*
 * Provides one shared ValueCallback that ignores each value it receives and calls
 * H5WebView.onEmptyValue, with the private constructor making getInstance the only source.
 */
package org.noear.h5.listener;

import android.webkit.ValueCallback;

final class EmptyValueCallback implements ValueCallback {
    private static final EmptyValueCallback INSTANCE = new EmptyValueCallback();
    private EmptyValueCallback() {}

    public static ValueCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onReceiveValue(Object value) {
        H5WebView.onEmptyValue();
    }
}
