/*
 * Adapts a callback that expects Uri[] to one that accepts a single Uri. A non-null result is
 * wrapped in a one-element array, and null is passed through so the page learns the selection was
 * cancelled.
 */
package org.noear.h5.dao;

import android.net.Uri;
import android.webkit.ValueCallback;

final class FileChooserCallback implements ValueCallback{

    private final ValueCallback delegate;

    public static  ValueCallback wrap(ValueCallback delegate){
        return new FileChooserCallback(delegate);
    }

    private FileChooserCallback(ValueCallback delegate){
        this.delegate = delegate;
    }

    @Override
    public final void onReceiveValue(Object results) {
        // Any value other than a Uri or null throws ClassCastException here.
        Uri result = (Uri) results;
        delegate.onReceiveValue(result != null ? new Uri[] {result} : null);
    }
}
