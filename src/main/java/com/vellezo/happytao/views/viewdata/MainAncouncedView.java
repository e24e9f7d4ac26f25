package com.vellezo.happytao.views.viewdata;

import com.vellezo.happytao.views.viewdata.base.LoadDataGridView;

/**
 * 关注公告view
 */
public interface MainAncouncedView extends LoadDataGridView {


}
