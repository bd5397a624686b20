/*
 * Pairs one tab's dialog with the web view it shows; release dismisses and destroys both and nulls
 * them, so a second call does nothing.
 */
package org.noear.h5.dao;

import android.app.AlertDialog;

import org.noear.h5.listener.H5WebView;

public final class DialogHolder
{
  AlertDialog dialog;
  H5WebView webView;

  public final void release()
  {
    if (this.dialog != null) {
      this.dialog.dismiss();
    }
    this.dialog = null;
    if (this.webView != null) {
     this.webView.destroy();
      this.webView = null;
    }
  }
}
