/*
 * Keeps one DialogHolder per tag in a static map and toggles that tag's dialog: the first show
 * builds a web view and dialog, showTag "1" resumes and re-shows it, and any other showTag hides
 * it or, when var_tabs_del is "1", destroys it.
 */
package org.noear.h5.dao;

import android.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.noear.h5.controller.WebActivity;
import org.noear.h5.listener.H5WebView;

public final class DialogManager {
  private static Map<String, DialogHolder> dialogHolders = new HashMap<String, DialogHolder>();

  public static void releaseAll() {
    for (DialogHolder holder : dialogHolders.values()) {
      holder.release();
    }
    dialogHolders.clear();
  }
  //打开标签页弹窗
  public static void show(WebActivity activity, String tag, String showTag, String url) {
    if (!dialogHolders.containsKey(tag)) {
      dialogHolders.put(tag, new DialogHolder());
    }

    DialogHolder holder = dialogHolders.get(tag);
    if (holder.dialog == null) {
      if (holder.webView == null) {
        holder.webView = new H5WebView(activity);
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(true);
      builder.setOnCancelListener(TabsCancelListener.create(holder));
      builder.setView(holder.webView);

      holder.webView.loadUrl(url);
      holder.dialog = builder.show();
    } else if ("1".equals(showTag)) {
      holder.webView.runScript("H5_onResume();");
      holder.dialog.show();
    } else {
      String tabs_del =  Settings.getStringSetting("var_tabs_del", "");
      if (tabs_del.equals("1")) {
        //var_tabs_del 为1时，才会进行标签页删除
        Settings.putSetting("var_tabs_del", "");
        // The flag is cleared before cancel, so TabsCancelListener finds it empty and does not
        // release a second time; the emptied holder stays in the map, and the next show rebuilds
        // it.
        holder.dialog.cancel();
        holder.release();
      }else{
        holder.dialog.hide();
      }
    }
  }
}
