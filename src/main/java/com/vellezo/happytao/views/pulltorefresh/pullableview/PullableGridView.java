package com.vellezo.happytao.views.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for PullToRefreshLayout: pull down when its first cell is fully shown (or it is empty),
 * pull up when its last cell is fully shown.
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0 || getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		int last = getChildCount() - 1;
		return getCount() > 0 && last >= 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(last).getBottom() <= getHeight();
	}
}
