/*
 * Toolbar click listener that runs the host's "tabs" button script; instances come only from
 * create, since the constructor is private.
 */
package org.noear.h5.dao;

import android.view.View;

final class TabsClickListener implements View.OnClickListener
{
  private final ToolBar host;

  private TabsClickListener(ToolBar host)
  {
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    host.runButtonScript("tabs"); // 点击标签按钮
  }

  public static View.OnClickListener create(ToolBar host) {
    return new TabsClickListener(host);
  }
}
