package com.vellezo.happytao.views.commons;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the tab and record fragments: mActivity is set on attach (before onCreateView), and
 * visibility changes (pager hint or show/hide) are routed to lazyLoad / lazyHidden.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager sets the hint before the fragment is attached; nothing is loaded then.
		if (mActivity == null) {
			return;
		}
		if (isVisibleToUser) {
			lazyLoad();
		} else {
			lazyHidden();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			lazyHidden();
		} else {
			lazyLoad();
		}
	}

	/** Fragment切换时调用: the fragment became visible. */
	protected abstract void lazyLoad();

	/** Fragment切换时调用: the fragment was hidden. */
	protected abstract void lazyHidden();
}
