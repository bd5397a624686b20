/*
 * One shared listener that ignores clicks, reached through getInstance, since the constructor is
 * private.
 */
package org.noear.h5.dao;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener
{
  private static final NoOpClickListener instance = new NoOpClickListener();

  private NoOpClickListener() {}

  public static View.OnClickListener getInstance()
  {
    return instance;
  }

  @Override
  public final void onClick(View v) {}
}
