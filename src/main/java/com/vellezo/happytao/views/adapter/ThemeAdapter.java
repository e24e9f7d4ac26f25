/*
 * Binds a list of ThemeBean to single TextView rows, highlighting the row whose name equals the
 * text given to onInit. onInit must run before the list uses the adapter, because it stores the
 * data and builds the one click listener that getView attaches to every row. A click reads the row
 * position from the view's tag, records it through setSelectedPosition, then passes the TextView
 * and position to the registered OnItemClickListener.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ThemeBean;

import java.util.List;

/**
 * 主题适配器
 */
public class ThemeAdapter extends BaseAdapter {
	private Activity mContext;
	/**数据源*/
	private List<ThemeBean> themeBeans = null;
	/** 选中的位置 **/
	private int selectedPos = -1;
	/**选中的主题内容文本**/
	private String selectedText = "";
	/**listView item 点击回调**/
	private OnItemClickListener mOnItemClickListener;
	private View.OnClickListener onClickListener;
	private int normalDrawbleId;
	private TextView name;

	/**
	 * 构造方法
	 */
	public ThemeAdapter(Activity context, int selectedDrawbleId, int normalDrawbleId) {
		mContext = context;
		this.normalDrawbleId = normalDrawbleId;
	}

	/** 初始化数据 **/
	public void onInit(List<ThemeBean> _themeBeans,String text) {
		this.themeBeans = _themeBeans;
		this.selectedText = text;
		init();
	}

	/**
	 * 初始化方法，设置点击事件
	 */
	private void init() {
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is always the Integer position set in getView.
				selectedPos = (Integer) v.getTag();
				setSelectedPosition(selectedPos);

				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick((TextView) v, selectedPos);
				}
			}
		};
	}

	/**
	 * 设置选中的位置
	 *
	 * @param pos
	 *            选中的位置
	 */
	public void setSelectedPosition(int pos) {
		// Only the upper bound is checked: with 3 themes, pos 3 is ignored and selectedPos keeps
		// its old value.
		if (themeBeans != null && pos < themeBeans.size()) {
			selectedPos = pos;
		}
	}

	/**
	 * 设置选中的位置, 不刷新控件显示。
	 *
	 * @param pos
	 *            选中的位置
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	/**
	 * 点击事件监听器
	 */
	public interface OnItemClickListener {
		/**
		 *
		 * @param _view
		 *            点击的view
		 * @param _position
		 *            点击的位置
		 */
		void onItemClick(TextView _view, int _position);
	}

	/**
	 * 设置listView item 的点击监听
	 *
	 * @param _onItemClickListener
	 *            监听器
	 */
	public void setOnItemClickListener(
			OnItemClickListener _onItemClickListener) {
		mOnItemClickListener = _onItemClickListener;
	}

	@Override
	public int getCount() {
		// Needs the list from onInit, otherwise themeBeans is still null here.
		return themeBeans.size();
	}

	@Override
	public Object getItem(int _position) {
		return themeBeans.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {

		if (_convertView == null) {
			name = (TextView) LayoutInflater.from(mContext).inflate(R.layout.theme_item, _parent, false);

			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Text size is chosen once, when the row is inflated, so recycled rows keep it: a
			// 480-pixel-wide screen gives 11sp and a 720-pixel one gives 12sp.
			if (metric.widthPixels <= 480) {
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			} else {
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		} else {
			name = (TextView) _convertView;
		}

		// The click listener built in init reads this tag to learn which row was tapped.
		name.setTag(_position);
		ThemeBean bean =themeBeans.get(_position);
		name.setText(bean.getName());
		// The highlight follows a name match with selectedText, not selectedPos, so two themes
		// with the same name are both highlighted.
		if (selectedText != null && selectedText.equals(bean.getName())) {
			name.setTextColor(mContext.getResources().getColor(R.color.isFF424C));
			name.setBackgroundDrawable((mContext.getResources().getDrawable(R.color.choose_eara_item_press_color)));
		} else {
			name.setTextColor(mContext.getResources().getColor(R.color.is505050));
			name.setBackgroundDrawable((mContext.getResources().getDrawable(normalDrawbleId)));
		}
		// Applied after the background on every bind, giving a 20-pixel left inset.
		name.setPadding(20, 0, 0, 0);
		name.setOnClickListener(onClickListener);

		return name;
	}
}
