/*
 * Adds no members of its own; it is LoadDataListView under another type name.
 */
package com.vellezo.happytao.views.viewdata.test;

import com.vellezo.happytao.views.viewdata.base.LoadDataListView;

public interface TestView extends LoadDataListView {
}
