/*
 * Static helpers that read this package's version data through App's context, and that classify
 * strings by their scheme prefix.
 */
package org.noear.h5;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    /**
     * Returns 0 when the package info lookup throws.
     */
    public static int getVersionCode(){
        int versionCode = 0;
        try {
            versionCode = getPackageInfo().versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * Returns an empty string when the lookup throws.
     */
    public static String getVersionName(){
        String versionName = "";
        try {
            versionName = getPackageInfo().versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    public static boolean isUrl(String url){
        if(url.startsWith("//") ){
            return true;
        }

        if(url.startsWith("http")){
            return true;
        }

        if(url.startsWith("ftp")){
            return true;
        }

        if(url.startsWith("file")){
            return true;
        }

        return false;
    }

    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
    }
}
