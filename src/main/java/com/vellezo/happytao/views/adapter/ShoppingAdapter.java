/*
 * Drives a shopping-cart RecyclerView where each GoodsBean row has an image, name, total and
 * remaining counts, a quantity field with plus and minus buttons, a selection checkbox and a
 * delete icon. Quantity, selection and deletion changes are written through Helper's database
 * calls, then reported to the Handler by message code: 2 for the all-selected flag, 3 for the sum
 * of selected quantities, 4 for a deletion, 7 and 8080 for typed quantities, and 10001 and 10002
 * for button steps. Selection lives in a static position-keyed map that init rebuilds. init must
 * run before any bind, because binding uses the list, the map, the activity and the Handler.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.GoodsBean;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.HashMap;
import java.util.List;

public class ShoppingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private int itemLayout;
	private Activity mActivity;
	private Handler mHandler = null;
	public ShoppingAdapter(int layoutId){
		this.itemLayout = layoutId;
	}
	
	private List<GoodsBean> list;
	
	/**
	 * Static, so every instance shares one map; keys are list positions, so it only matches the
	 * list passed to the latest init.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ShoppingAdapter.isSelected = isSelected;
	}

	public void init(Activity activity, List<GoodsBean> list, Handler handler){
		this.mActivity = activity;
		this.list = list;
		this.mHandler = handler;
		// A fresh map per init keeps entries from a previous, longer list from surviving.
		isSelected = new HashMap<Integer, Boolean>();
		initDate();
	}
	
	// 初始化isSelected的数据
	private void initDate(){
		// With an empty list no entries are made, and the Handler is told with message 2 that not
		// everything is selected.
		if( list.size() > 0 ) {
			for(int i=0; i<list.size(); i++) {
				if(list.get(i).isChoosed() ){
					getIsSelected().put(i, true);
				}else{
					getIsSelected().put(i, false);
				}
			}
		}else{
			mHandler.sendMessage(mHandler.obtainMessage(2, false)); 
		}		
	}
	
    /**
     * Adds one to the stored quantity but caps it at the bean's price field. For example, number
     * "3" and price "3" stays 3 and shows a toast. The value is saved and 10001 sent either way,
     * and the result is returned for the caller to show.
     */
    public int addNum(int position){
        GoodsBean bean = list.get(position);
    	int num = Integer.valueOf(bean.getNumber());
    	int total = Integer.valueOf(bean.getPrice());
		num +=1;
		if(num > total){
			num = total;
			Toast.makeText(mActivity, "已经是最大值！", Toast.LENGTH_SHORT).show();
		}
		String number = String.valueOf(num);

		bean.setNumber(number);
		Helper.setUpdate_Goods(mActivity, bean.getGoods_id(), number, bean.getYu());
		mHandler.sendEmptyMessage(10001);
		return num;
    }
    
    public void notifys(int position){
    	notifyItemChanged(position);
    }
    
	// 减一个
    public int cutNum(int position){
        GoodsBean bean = list.get(position);
    	int num = Integer.valueOf(bean.getNumber());
		if(num > 1){
			num = num-1;
			mHandler.sendEmptyMessage(10002);
		}
		String number = String.valueOf(num);

		bean.setNumber(number);
    	Helper.setUpdate_Goods(mActivity, bean.getGoods_id(), number, bean.getYu());
		return num;
    }
    
    /**
     * Sums the quantities, not prices, of chosen beans; for example chosen quantities 2 and 3 give
     * 5, which the checkbox listener sends as message 3.
     */
    private int getTotalPrice(){
		int count = 0;
		for (int i=0,len = list.size();i < len;i++) {
			GoodsBean bean = list.get(i);
			if (bean.isChoosed()) {
					count += Integer.valueOf(bean.getNumber());
			}
		}
		return count;
	}  
	  
	  /**
	   * True only when every position maps to true, so an empty list yields true.
	   */
	  private boolean isAllSelected(){
		   boolean isAllSelected = true;  
		   for(int i=0; i<list.size(); i++) {  
		    if( !getIsSelected().get(i)) {  
		     isAllSelected = false;  
		     break;  
		    }  
		   }  
		   return isAllSelected;  
		  }  
	
	public static class ViewHolder extends RecyclerView.ViewHolder{
		public ImageView img,bin;
		public TextView title,tv_item_more_already,tv_item_more_person;
		public EditText item_content;
		public TextWatcher watcher;//item_content当前的监听
		public ImageView btn_reduce,btn_add;
		public CheckBox sp_item_cb;//选择框
		public ViewHolder(View itemView) {
			super(itemView); 
			img = (ImageView) itemView.findViewById(R.id.img);
			title	= (TextView) itemView.findViewById(R.id.title);
			tv_item_more_already = (TextView) itemView.findViewById(R.id.tv_item_more_already);
			tv_item_more_person = (TextView) itemView.findViewById(R.id.tv_item_more_person);
			sp_item_cb = (CheckBox) itemView.findViewById(R.id.sp_item_cb);

			btn_reduce = (ImageView) itemView.findViewById(R.id.btn_reduce);
			btn_add	= (ImageView) itemView.findViewById(R.id.btn_add);
			item_content = (EditText) itemView.findViewById(R.id.item_content);
			bin	= (ImageView) itemView.findViewById(R.id.bin);
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder v7holder, int position) {
		ViewHolder holder = (ViewHolder) v7holder;
		final GoodsBean bean = list.get(position);
		
		String myu = bean.getYu();
		int remaining = 0;
		// remaining stays 0 when yu is null, empty or not an integer. The watcher then treats any
		// changed quantity as reaching the cap.
		if (myu != null && !myu.equals("")) {
			try {
				remaining  = Integer.valueOf(myu);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// 设置URL
		String url = bean.getImgurl();
		if (url != null && !url.equals("")) {
			KeyGuardApplication.getInstance().displayImage(url, holder.img);
		}
		holder.title.setText(bean.getGoodsname());
		
		String total = "总需："+bean.getTotal();
		// Html.fromHtml renders any markup contained in the total or remaining strings.
		holder.tv_item_more_already.setText(Html.fromHtml(total));
		String yu = "剩余："+bean.getYu();
		holder.tv_item_more_person.setText(Html.fromHtml(yu));
		
		// Input may be one character longer than the price string; for example a price of "50"
		// allows 3 characters.
		int len = bean.getPrice().length();
		holder.item_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len+1)});
		// A recycled view still carries the watcher of the row it showed before: it is removed,
		// or it would write this row's number under that row's goods id.
		holder.item_content.removeTextChangedListener(holder.watcher);
		holder.watcher = new mTextWatcher(bean.getGoods_id(),remaining,position);
		holder.item_content.addTextChangedListener(holder.watcher);
		final int number = Integer.valueOf(bean.getNumber());
		
	    holder.btn_add.setOnClickListener(new lvButtonListener(position, holder.item_content));
	    // The ids are overwritten so lvButtonListener can tell plus from minus by getId alone.
	    holder.btn_add.setId(10001);
	    holder.btn_reduce.setId(10002); 
	    holder.btn_reduce.setOnClickListener(new lvButtonListener(position, holder.item_content));
		
		// setText fires the watcher just attached, which writes only if the text differs from the
		// stored quantity.
		if (number >= 1) {
			holder.item_content.setText(String.valueOf(number));
		}
		
		//将checkBox状态赋值给当前list  确保每个list不想干
		holder.sp_item_cb.setTag(position);
		// The tag is set first because CheckBoxChangedListener reads the row position from it.
		holder.sp_item_cb.setChecked(getIsSelected().get(position));
		holder.sp_item_cb.setOnCheckedChangeListener(new CheckBoxChangedListener());
		
		// Each bind reports the current all-selected state so the screen's select-all control
		// follows.
		mHandler.sendMessage(mHandler.obtainMessage(2, isAllSelected())); //判断全选状态
		
		// Image size depends on screen width in pixels: up to 480 gives 90, exactly 800 gives 220,
		// exactly 1080 gives 280. Any other width keeps the layout's size.
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		ViewGroup.LayoutParams img = holder.img.getLayoutParams();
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
		
		// The row position is stored as the icon's id for the click to read. Deletion happens only
		// in the database and message 4 is sent on success; this adapter's list is not changed
		// here.
		holder.bin.setId(position);
		holder.bin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = v.getId();
				GoodsBean bean = list.get(position);
				boolean deleted = Helper.setDelete_a_goods(mActivity, bean.getGoods_id());
				if(deleted){
					mHandler.sendEmptyMessage(4);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// Uses the layout id given to the constructor and forces full parent width on each row.
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(lp);
		return new ViewHolder(v);
	}
	
 /**
   * 输入的数量变化时更新数据库
   */
	public class mTextWatcher implements TextWatcher{
		
		/**
		 * Captured at bind time, so each watcher writes for the row it was created for.
		 */
		private String goodsId = null;
		private int remaining = 0;
		private int position = 0;

		public mTextWatcher(String goodsId,int remaining, int position){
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

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field counts as 1. The typed value is compared with the database quantity
			// so that rebinding with an unchanged number writes nothing.
			int num = 0;
			if(s.length() < 1){
				 num = 1;
			}else{
				 num = Integer.valueOf(""+s);
			}
			int number = Helper.getQuery_Goods(mActivity, goodsId);
			if( num != number){
				// At or above the cap, the cap is stored as the quantity. If that update succeeds,
				// message 8080 carries the row position in arg1. Message 7 follows any change. The
				// remaining count stays the cap either way.
				if(num >= remaining){
					boolean updated = Helper.setUpdate_Goods(mActivity,goodsId,String.valueOf(remaining), String.valueOf(remaining));//更新数据
					if(updated){
						Message message = new Message();
						message.what = 8080;
						message.arg1 = position;
						mHandler.sendMessage(message);
					}
				}else{
					Helper.setUpdate_Goods(mActivity,goodsId,String.valueOf(num), String.valueOf(remaining));//更新数据
				}
				mHandler.sendEmptyMessage(7);
			}
		}
	}
		
	/**
	 * Chooses the action by the clicked view's id (10001 add, 10002 reduce) and writes the result
	 * into the field, which in turn fires that row's watcher.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
        private EditText et;
        int currentCount = 0;
		
		lvButtonListener(int pos, EditText et) {
			this.position = pos;
            this.et = et;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			
			if (vid == 10001) {
				currentCount = addNum(position);
            	et.setText("" +currentCount);
            	
            } else if (vid == 10002) {
            	currentCount = cutNum(position);
            	et.setText("" +currentCount);
            }
		}
	}

	/**
	 * Keeps the map, the bean's flag and the database in step: a checked box stores "0" and an
	 * unchecked one "1". It then sends the selected quantity total as message 3 and the
	 * all-selected flag as message 2.
	 */
	private final class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			int position = (Integer) cb.getTag();
			getIsSelected().put(position, isChecked);
			GoodsBean bean = list.get(position);
			bean.setChoosed(isChecked);
			if(isChecked){
				Helper.setUpdate_Goods_cbox(mActivity, bean.getGoods_id(), "0");
			}else{
				Helper.setUpdate_Goods_cbox(mActivity, bean.getGoods_id(), "1");
			}
			mHandler.sendMessage(mHandler.obtainMessage(3, getTotalPrice())); 
			mHandler.sendMessage(mHandler.obtainMessage(2, isAllSelected())); 
		}
	}
	
	@Override
	public int getItemCount() {
		// Needs the list from init; the RecyclerView asks for this count before binding.
		return list.size();
	}
}
