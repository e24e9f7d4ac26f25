/*
 * Shows cart rows of GoodsBean items with a checkbox, a quantity field, plus and minus buttons and
 * a delete icon. Each change is kept in the bean, in the database through Helper, and in the
 * fragment's total through updateMoeny. init must run first: it sets the fragment, list and
 * Handler and fills isSelected by list position. Whether every row is selected is reported through
 * the Handler as message 2 with a Boolean. Buttons go through addNum/cutNum and then set the
 * field's text, which also runs that row's mTextWatcher.
 */
package com.vellezo.happytao.views.adapter;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.GoodsBean;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainShopping;
import com.vellezo.happytao.views.view.ExtendedEditText;

import java.util.HashMap;
import java.util.List;

public class ShoppingAdapterTwo extends BaseAdapter {

	private int itemLayout;

	public ShoppingAdapterTwo(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	private List<GoodsBean> list;

	/**
	 * Selection state keyed by list position; static so getIsSelected needs no instance, and each
	 * init replaces it with a new map.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	/**
	 * One listener serves every row's checkbox and finds the row from the checkbox tag.
	 */
	private CheckBoxChangedListener cListener = new CheckBoxChangedListener();

	private MainShopping fragment;

	private Handler mHandler;

	public void init(MainShopping fragment, List<GoodsBean> list, Handler mHandler) {
		this.fragment = fragment;
		this.list = list;
		this.mHandler = mHandler;
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}

	/**
	 * Puts one entry per position from isChoosed, so any index below list.size() can be read
	 * later; an empty list adds nothing and sends message 2 with false instead.
	 */
	private void initDate() {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).isChoosed()){
					getIsSelected().put(i, true);
				}else{
					getIsSelected().put(i, false);
				}
			}
		}else{
			mHandler.sendMessage(mHandler
					.obtainMessage(2, Boolean.valueOf(false)));
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(
					itemLayout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_item_more_already = (TextView) convertView
					.findViewById(R.id.tv_item_more_already);
			holder.tv_item_more_person = (TextView) convertView
					.findViewById(R.id.tv_item_more_person);
			holder.sp_item_cb = (CheckBox) convertView
					.findViewById(R.id.sp_item_cb);
			holder.btn_reduce = (ImageView) convertView
					.findViewById(R.id.btn_reduce);
			holder.btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
			holder.item_content = (ExtendedEditText) convertView.findViewById(R.id.item_content);
			holder.bin = (ImageView) convertView.findViewById(R.id.bin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// remaining stays 0 when yu is null, empty or not a number; it becomes the cap in
		// mTextWatcher, which caps only at a positive value.
		final GoodsBean bean = list.get(position);
		final String myu = bean.getYu();
		int remaining = 0;
		if (myu != null && !myu.equals("")) {
			try {
				remaining = Integer.valueOf(myu);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		String url = bean.getImgurl();
		if (url != null && !url.equals("")) {
			KeyGuardApplication.getInstance().displayImage(url, holder.img);
		}
		holder.title.setText(bean.getGoodsname());
		String total = "总需：" + bean.getTotal();
		holder.tv_item_more_already.setText(total);
		int number = Integer.valueOf(bean.getNumber());
		String yu = "剩余：" + bean.getYu();
		holder.tv_item_more_person.setText(yu);
		// The allowed length is one more than the character count of getPrice, the bound addNum
		// uses; price "50" allows 3 characters.
		int len = bean.getPrice().length();
		// A recycled view still holds the previous row's watcher; removing it before setText keeps
		// it from writing this row's number under the old goods id.
		holder.item_content.clearTextChangedListeners();
		holder.item_content.clearFocus();
		holder.item_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len + 1) });
		
		holder.btn_add.setOnClickListener(new lvButtonListener(position,
				holder.item_content));
		holder.btn_reduce.setOnClickListener(new lvButtonListener(position,
				holder.item_content));
		if (number >= 1) {
			holder.item_content.setText(String.valueOf(number));		
		}

		// Added after setText, so filling in the stored number does not run it; only later edits
		// do.
		holder.item_content.addTextChangedListener(new mTextWatcher(
				holder.item_content, bean.getGoods_id(), remaining,position));
		// 设置输入框里面内容全部选中
		holder.item_content.setSelectAllOnFocus(true);
		// The tag is set before setChecked because a recycled checkbox may already hold cListener,
		// which reads the tag, so any callback writes to this row.
		holder.sp_item_cb.setTag(position);
		holder.sp_item_cb.setChecked(getIsSelected().get(position));
		holder.sp_item_cb.setOnCheckedChangeListener(cListener);
		mHandler.sendMessage(mHandler
				.obtainMessage(2, Boolean.valueOf(isAllSelected())));

		DisplayMetrics metric = new DisplayMetrics();
		fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels;

		android.view.ViewGroup.LayoutParams img = holder.img
				.getLayoutParams();

		// Widths of 480 px or less get a 90×90 image, exactly 800 gets 220, exactly 1080 gets 280;
		// other widths keep the layout's size.
		if (width <= 480) {
			img.height = 90;
			img.width = 90;
			holder.img.setLayoutParams(img);
		} else if (width == 800) {
			img.height = 220;
			img.width = 220;
			holder.img.setLayoutParams(img);
		} else if (width == 1080) {
			img.height = 280;
			img.width = 280;
			holder.img.setLayoutParams(img);
		}

		// The row position is stored as the icon's view id so the shared listener can read it
		// back.
		holder.bin.setId(position);
		holder.bin.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Removes the item at the position held in the view id and deletes it by goods id, then
	 * broadcasts the remaining count, or code "2" on another action once the list is empty, before
	 * refreshing the total and redrawing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			GoodsBean bean = list.remove(position);
			Helper.setDelete_a_goods(fragment.getActivity(), bean.getGoods_id());
			Intent main_action;
			if (list.size() > 0) {
				main_action = new Intent("jason.broadcast.main");
				main_action.putExtra("data", "6");
				main_action.putExtra("number", "" + list.size());
			} else {
				main_action = new Intent("jason.broadcast.shopping_action");
				main_action.putExtra("code", "2");
			}
			fragment.getActivity().sendBroadcast(main_action);
			fragment.updateMoeny();
			notifyDataSetChanged();
		}
	};

	/**
	 * Adds one, capped at the integer value of getPrice: number "3" with price "3" becomes 4, then
	 * 3 again with a toast. Bean and database are written before the total is refreshed; the count
	 * is returned for display.
	 */
	public int addNum(int position) {
		GoodsBean bean = list.get(position);
		int num = Integer.valueOf(bean.getNumber());
		int maxNum = Integer.valueOf(bean.getPrice());

		if (++num > maxNum) {
			num = maxNum;
			Toast.makeText(fragment.getActivity(), "已经是最大值！", Toast.LENGTH_SHORT).show();
		}
		String mNum = String.valueOf(num);
		bean.setNumber(mNum);
		// 数据库的值也修改
		int yu = Integer.valueOf(bean.getYu());
		Helper.setUpdate_Goods(fragment.getActivity(), bean.getGoods_id(), mNum, String.valueOf(yu--));
		fragment.updateMoeny();
		return num;
	}

	/**
	 * Subtracts one but never below 1; a count of 1 stays 1, and the total is refreshed only when
	 * the count drops.
	 */
	public int cutNum(int position) {
		GoodsBean bean = list.get(position);
		int num = Integer.valueOf(bean.getNumber());
		if (num > 1) {
			--num;
			fragment.updateMoeny();
		}
		String mNum = String.valueOf(num);
		bean.setNumber(mNum);
		// 数据库的值也修改
		int yu = Integer.valueOf(bean.getYu());
		Helper.setUpdate_Goods(fragment.getActivity(), bean.getGoods_id(), mNum, String.valueOf(yu++));
		return num;
	}

	/**
	 * Writes the toggle to the map, the bean and the database ("0" when checked, "1" when not),
	 * then refreshes the total and resends the all-selected state.
	 */
	private final class CheckBoxChangedListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			int pos = (Integer) cb.getTag();
			getIsSelected().put(pos, isChecked);
			GoodsBean bean = list.get(pos);
			bean.setChoosed(isChecked);
			if (isChecked) {
				Helper.setUpdate_Goods_cbox(fragment.getActivity(), bean.getGoods_id(),
						"0");
			} else {
				Helper.setUpdate_Goods_cbox(fragment.getActivity(), bean.getGoods_id(),
						"1");
			}
			fragment.updateMoeny();

			mHandler.sendMessage(mHandler
					.obtainMessage(2, Boolean.valueOf(isAllSelected())));
		}

	}

	private int getTotalPrice() {
		int totalPrice = 0;
		for (int i = 0; i < list.size(); i++) {
			GoodsBean bean = list.get(i);
			if (bean.isChoosed()) {
				totalPrice+=Integer.valueOf(bean.getNumber());
			}
		}
		return totalPrice; 
	}

	/**
	 * True unless some position maps to false, so an empty list gives true; each index needs a map
	 * entry.
	 */
	private boolean isAllSelected() {
		boolean allSelected = true;
		for (int i = 0; i < list.size(); i++) {
			if (!getIsSelected().get(i)) {
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}

	/**
	 * Made per bind for both buttons of a row; the clicked view's id chooses add or reduce.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		private EditText et;

		lvButtonListener(int pos, EditText et) {
			position = pos;
			this.et = et;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.btn_add) {
				int currentCount = addNum(position);
				et.setText(""+currentCount);
			} else if (vid == R.id.btn_reduce) {
				int currentCount = cutNum(position);
				et.setText(""+currentCount);
			}
		}

	}

	/**
	 * goodsId, passed from getView, is the database key; remaining is the parsed remaining
	 * count; position is the list position.
	 */
	public class mTextWatcher implements TextWatcher {

		private EditText v;
		private String goodsId = null;
		private int remaining = 0;
		private int position = 0;

		public mTextWatcher(EditText v, String goodsId, int remaining, int position) {
			this.v = v;
			this.goodsId = goodsId;
			this.remaining = remaining;
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Editing s or v here reruns this watcher with the new text, so "007" loses one zero per
		 * pass, and an emptied field becomes "1" and is processed again.
		 */
		@Override
		public void afterTextChanged(Editable s) {

			// 删除开头的0
			if (s.toString().startsWith("0")) {
				s.delete(0, 1);
			}
			int num;
			// 数量为1
			if (s.length() < 1) {
				num = 1;
				v.setText(""+num);
				// 正常数目
			}else{
				num = Integer.valueOf("" + s);
			}

			int number = Helper.getQuery_Goods(fragment.getActivity(),
					goodsId);
			// 数量与数据库中不同时更新
			if (num != number) {
				// 超过剩余量时取剩余量（剩余量不明为0时不限，否则0与1来回替换）
				if (remaining > 0 && num >= remaining) {
					// With remaining 5, typing 8 stores 5 and puts "5" back in the field.
					num = remaining;
					// Both branches store remaining as the remaining count; only the quantity
					// differs.
					Helper.setUpdate_Goods(fragment.getActivity(), goodsId, "" + remaining,
							"" + remaining);
					v.setText("" + num);
				} else {
					Helper.setUpdate_Goods(fragment.getActivity(), goodsId, "" + num,
							"" + (remaining));
				}
			}
			// The bean takes the count even when the database already matched, so updateMoeny sees
			// the typed value.
			list.get(position).setNumber("" + num);
			fragment.updateMoeny();

		}

	}

	public static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView tv_item_more_already;
		public TextView tv_item_more_person;
		public CheckBox sp_item_cb;
		public ImageView btn_reduce;
		public ImageView btn_add;
		public ExtendedEditText item_content;
		public ImageView bin;
	}

}
