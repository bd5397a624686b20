/*
 * Bridge object whose @JavascriptInterface methods page JavaScript can call. app reports
 * environment values, the two cmd methods answer some command codes at once and post the rest to
 * the web view as tasks, and get and set reach settings through JsonUtil and SettingAction. Bridge
 * calls arrive off the UI thread, so work that touches views goes through webView.post, and the
 * call returns before that work runs.
 */
package org.noear.h5.dao;

import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import org.noear.h5.App;
import org.noear.h5.AppUtils;
import org.noear.h5.controller.WebActivity;
import org.noear.h5.download.FileUtils;
import org.noear.h5.download.UrlHasher;
import org.noear.h5.listener.H5WebView;

public class H5EXT {
    private H5WebView webView;
    private WebActivity activity;
    public H5EXT(H5WebView webView){
        this.webView = webView;
        this.activity = webView.activity;
    }
    /**
     * Unknown keys return an empty string.
     */
    @JavascriptInterface
    public String app(String key){
        String resStr = "";
        switch (key){
            case "url":
                resStr = Settings.currentUrl; //返回当前页的地址
                break;
            case "ua":
                resStr = Settings.defaultUserAgent; //返回用户UA(User Agent)
                break;
            case "os":
                resStr = "2"; //返回操作系统：ios/android
                break;
            case "code":
                resStr = "H5"; //返回操作软件代码：h5
                break;
            case "builder":
                resStr = AppUtils.getVersionCode() + ""; //返回定版号(不常变)
                break;
            case "version":
                resStr = AppUtils.getVersionName(); //返回版本号(常变)
                break;
            case "addin":
                resStr = "13";//返回版本号(增值支持)
                break;
            case "udid":
                resStr = Settings.getSetting("sys_udid");
                // The first call finds no stored id, makes a random UUID and saves it, so later
                // calls return the same value.
                if (resStr.length() == 0) {
                    resStr = UUID.randomUUID().toString();
                    Settings.putSetting("sys_udid", resStr);
                }
                break;
            case "sdk":
                resStr = Build.VERSION.SDK_INT + "";
                break;
        }
        return resStr;
    }
    @JavascriptInterface
    public String cmd(String cmd) {
        String result = "";

        // Codes of one or two characters run later on the UI thread through CommandTask and return
        // an empty string at once; longer codes are answered here, and unmatched ones also return
        // empty.
        if (cmd.length() < 3) {
            webView.post(CommandTask.create(cmd,webView));

        }else{
            switch (cmd) {
                case "101":
                    result = JsonUtil.toJson(BrowserStore.historyList());
                    break;
                case "102":
                    result = JsonUtil.toJson(BrowserStore.favoriteList());
                    break;
                case "300":
                    result = BrowserStore.queryKeys("set:addin:btn:", false).size() + "";
                    break;
                case "301":
                    //获取标签页列表
                    result = JsonUtil.toJson(activity.buildTabList());
                    break;
                case "304":
                    //关闭标签页
                    activity.finish();
                    break;
            }
        }

        return result;
    }
    @JavascriptInterface
    public String cmd(String cmd, String val) {
        String result = "";

        //预处理一部份结果
        switch (cmd) {
            case "201":
                //获取设置
                return JsonUtil.getListJson("txt:js2:", val);
            case "88":
                //获取Host
                Uri uri = Uri.parse(val);
                return uri.getHost();
            case "96":
                //获取MD5
                return UrlHasher.md5(val);
            // val is "name::mode::content"; the file lives in an h5file folder under the external
            // files dir, or under the internal files dir when that is null.
            case "998":
                String[] tmp = val.split("::");
                File download=App.getContext().getExternalFilesDir(null);
                if(download==null){
                    download=App.getContext().getFilesDir();
                }
                File file = new File(download,"h5file");
                if(!file.exists()){
                    file.mkdir();
                }
                File dir = file;
                file = new File(dir,tmp[0]);
                // Names that resolve outside that folder, such as ones containing "..", get an
                // empty string back.
                if(!isInDir(dir, file)){
                    return result;
                }

                // split drops trailing empty parts, so "a.txt::1::" has two parts and reads
                // instead of writing empty content; mode "1" with three or more parts writes,
                // anything else reads, and a missing file reads as empty.
                if(tmp.length>=3){
                    if("1".equals(tmp[1])){
                        // Takes everything after the second "::", so "a.txt::1::x::y" writes
                        // "x::y" even though split cut it into four parts.
                        String fileContent = val.substring(val.indexOf("::",val.indexOf("::")+ 2)+2);
                        try {
                            if (!file.exists())
                                file.createNewFile();

                            FileWriter fileWriter = new FileWriter(file,false);
                            fileWriter.write(fileContent);
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // break leaves the switch instead of returning, so after a write the
                        // command also goes to UrlCommandTask below and the result is empty.
                        break;
                    }else{
                        if (file.exists()) {
                            result = FileUtils.readFile(file, "");
                        }
                    }
                }else{
                    if (file.exists()) {
                        result = FileUtils.readFile(file, "");
                    }
                }
                return result;
        }

        //滞后处理一部份结果
        webView.post(UrlCommandTask.create(webView,cmd,val));

        return result;
    }
    /**
     * Appending the separator keeps a sibling such as h5file2 from passing, and the folder itself
     * fails too; any IOException counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public String get(String key) {
        return JsonUtil.getValue(key, "");
    }

    @JavascriptInterface
    public String get(String key, String def) {
        return JsonUtil.getValue(key, def);
    }

    @JavascriptInterface
    public void set(String key, String val) {
        webView.post(SettingAction.create(key,val,activity));
    }
}
