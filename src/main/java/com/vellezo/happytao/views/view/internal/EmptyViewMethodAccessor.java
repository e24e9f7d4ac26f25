/*
 * Declares two setters, setEmptyView and setEmptyViewInternal, each taking one View argument.
 */
package com.vellezo.happytao.views.view.internal;

import android.view.View;

public interface EmptyViewMethodAccessor
{
  void setEmptyView(View emptyView);

  void setEmptyViewInternal(View emptyView);
}
