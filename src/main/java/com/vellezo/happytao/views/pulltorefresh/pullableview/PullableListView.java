package com.vellezo.happytao.views.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout: pull down when its first row is fully shown (or it is empty),
 * pull up when its last row is fully shown.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	/** A list or grid can be pulled down when its first item is fully shown, or it is empty. */
	static boolean canPullDown(AbsListView v) {
		return v.getCount() == 0 || v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= 0);
	}

	/** A list or grid can be pulled up when its last item is fully shown. */
	static boolean canPullUp(AbsListView v) {
		int last = v.getChildCount() - 1;
		return v.getCount() > 0 && last >= 0 && v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(last).getBottom() <= v.getHeight();
	}
}
