package com.vellezo.happytao.views.view.internal;

import android.view.View;

/**
 * Two setters for the same empty view, both taking a View.
 */
public abstract interface EmptyViewMethodAccessor
{
  public abstract void setEmptyView(View paramView);

  public abstract void setEmptyViewInternal(View paramView);
}
