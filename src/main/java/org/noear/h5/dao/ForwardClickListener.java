/*
 * Toolbar click listener that runs the host's "fw" button script; instances come only from create,
 * since the constructor is private.
 */
package org.noear.h5.dao;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener
{
  private final ToolBar host;

  private ForwardClickListener(ToolBar host)
  {
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    host.runButtonScript("fw");
  }

  public static View.OnClickListener create(ToolBar host) {
    return new ForwardClickListener(host);
  }
}
