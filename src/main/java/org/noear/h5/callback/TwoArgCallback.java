/*
 * Generic two-value callback; DownloadConfirmListener uses it for a confirm flag and a button
 * name.
 */
package org.noear.h5.callback;

public interface TwoArgCallback<T,T2> {
    public void accept(T t, T2 t2);
}
