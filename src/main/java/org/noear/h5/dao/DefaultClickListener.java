package org.noear.h5.dao;

import android.view.View;

final class DefaultClickListener implements View.OnClickListener
{
  private static final DefaultClickListener instance = new DefaultClickListener();

  private DefaultClickListener() {}

  public static View.OnClickListener getInstance()
  {
    return instance;
  }

  @Override
  public final void onClick(View v)
  {
  }
}
