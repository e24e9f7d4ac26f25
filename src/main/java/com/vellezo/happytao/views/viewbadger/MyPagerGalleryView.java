/*
 * A ViewPager banner. start fills a list of image URLs, builds one dot per image and sets an
 * adapter. For more than one image the adapter reports Integer.MAX_VALUE pages and maps each page
 * to an image by position modulo the count. A self-reposting Runnable moves on one page every
 * mSwitchTime ms; touches, attach and detach stop or restart it. showDot, driven by the
 * page-change listener, keeps the focused dot on the current image, and clicks report the image
 * index.
 */
package com.vellezo.happytao.views.viewbadger;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.model.bean.Part_1_JsonBean;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of images that moves on to the next one every few seconds (endlessly), shows the current
 * one as a dot in a row of dots and reports clicks with the image's index.
 */
public class MyPagerGalleryView extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int position);
	}

	private final List<String> mUrls = new ArrayList<String>();
	private LinearLayout mOvalLayout;
	private int mFocusedId, mNormalId, mSwitchTime;
	private MyOnItemClickListener mListener;

	/**
	 * The Runnable reposts itself after each run, so one post keeps the banner moving; with one
	 * image it only reschedules.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mUrls.size() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			postDelayed(this, mSwitchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * Shows the images: mode 0 takes them from the beans' thumbs, otherwise from urls. The
	 * banner moves on every switchTime ms; the dots in ovalLayout use focusedId and normalId as
	 * backgrounds.
	 */
	public void start(Context context, List<Part_1_JsonBean> beans, List<String> urls, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId, int mode) {
		// Any pending step from an earlier start is removed, so calling start again does not add a
		// second loop.
		removeCallbacks(mNext);
		mUrls.clear();
		// Mode 0 reads beans and ignores urls; any other mode reads urls and ignores beans.
		if (mode == 0) {
			for (Part_1_JsonBean bean : beans) {
				mUrls.add(bean.getThumb());
			}
		} else {
			mUrls.addAll(urls);
		}
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mOvalLayout.removeAllViews();
		// 8 dp in pixels: at density 2 each dot is 16 px with 8 px margins on each side.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < mUrls.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			mOvalLayout.addView(new ImageView(context), lp);
		}
		setAdapter(new GalleryAdapter());
		// Starts in the middle so that it can be swiped both ways without end.
		setCurrentItem(mUrls.size() > 1 ? mUrls.size() * 1000 : 0, false);
		// The start page is a multiple of the count, so the first image and dot show: with 5
		// images, page 5000 maps to image 0.
		showDot(getCurrentItem());
		postDelayed(mNext, mSwitchTime);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	private void showDot(int position) {
		if (mOvalLayout == null || mUrls.isEmpty()) {
			return;
		}
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			// position % size maps the endless page number to a dot: with 5 images, page 5003
			// lights dot 3.
			mOvalLayout.getChildAt(i).setBackgroundResource(i == position % mUrls.size() ? mFocusedId : mNormalId);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Holds still while touched.
		if (mSwitchTime > 0) {
			removeCallbacks(mNext);
			int action = ev.getActionMasked();
			// Only when the finger lifts or the gesture is cancelled is the next step posted, a
			// full switch time later.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				postDelayed(mNext, mSwitchTime);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The loop restarts on reattach, but only once start has set a switch time.
		if (mSwitchTime > 0) {
			removeCallbacks(mNext);
			postDelayed(mNext, mSwitchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// More than one image gives an effectively endless count for wrap-around swiping; one
			// image gives one page and none gives none.
			return mUrls.size() > 1 ? Integer.MAX_VALUE : mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The index is final, so the click listener reports the image and not the page.
			final int index = position % mUrls.size();
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(mUrls.get(index), image, KeyGuardApplication.OPTIONS_LOADING);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(index);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
