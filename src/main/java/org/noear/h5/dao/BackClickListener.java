/*
 * Click handler for a ToolBar button: every click asks the host toolbar to run its button script
 * for the "bk" key.
 */
package org.noear.h5.dao;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
  private final ToolBar host;

  private BackClickListener(ToolBar host)
  {
    this.host = host;
  }

  @Override
  public final void onClick(View v) {
    host.runButtonScript("bk");
  }

  public static View.OnClickListener create(ToolBar host) {
    return new BackClickListener(host);
  }
}
