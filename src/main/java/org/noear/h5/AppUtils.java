package org.noear.h5;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {

    public static int getVersionCode(){
        int versionCode = 0;
        try {
            versionCode = getPackageInfo2() .versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    public static String getVersionName(){
        String versionCode = "";
        try {
            versionCode = getPackageInfo2().versionName;
        } catch (Exception e) {

        }
        return versionCode;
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

    private static PackageInfo getPackageInfo2() throws PackageManager.NameNotFoundException {
        return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
    }
}
