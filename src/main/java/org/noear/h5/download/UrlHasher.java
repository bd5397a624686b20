/*
 * Builds MD5 hex keys from a URI's prefix and host, or prefix, host and digit-masked path, so
 * related pages share one key.
 */
package org.noear.h5.download;

import android.net.Uri;

import java.security.MessageDigest;

public final class UrlHasher {
    /**
     * Each run of digits becomes "$d", so "/news/123/p2" and "/news/7/p5" both become
     * "/news/$d/p$d" and hash the same. Returns "" for a null uri.
     */
    public static String buildPageKey(Uri uri,String prefix) {
        if(uri==null){
            return "";
        }

        return md5(prefix + uri.getHost() + uri.getPath().replaceAll("\\d+", "\\$d"));
    }

    public static String buildHostKey(Uri uri, String prefix) {
        if(uri==null){
            return "";
        }

        return md5(prefix + uri.getHost());
    }

    public static String md5(String value) {
        char[] cv  = new char[32];
        char[] str = {'0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {

            byte[] source = value.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            byte[] mds = md5.digest();

            int i = 0;
            // Each of the 16 digest bytes becomes two lowercase hex characters, high nibble first.
            // The & 0xF drops the sign bits the byte gained when widened, so byte 0xA3 gives "a3".
            for ( int j = 0; j < 16; j++) {
                byte b = mds[j];
                cv[i++] = str[b >>> 4 & 0xF];
                cv[i++] = str[b & 0xF];
            }

            return new String(cv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
