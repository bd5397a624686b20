/*
 * Toolbar click listener that runs the host's "h5" button script; instances come only from create,
 * since the constructor is private.
 */
package org.noear.h5.dao;

import android.view.View;

final class HomeClickListener implements View.OnClickListener
{
  private final ToolBar host;

  private HomeClickListener(ToolBar host) {
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    host.runButtonScript("h5");
  }

  public static View.OnClickListener create(ToolBar host) {
    return new HomeClickListener(host);
  }
}
