package com.vellezo.happytao.views.adapter.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * 抽取通用适配器, 要求在适配器泛型中用所需要绑定的内容明确好,再加上holder例如:MyBaseAdapter<carBean,CarViewHolder>
 * 在bindData中进行相应的holder绑定model
 * 例如:														<br/>
 * <code>
 * MyBaseAdapter<carBean,CarViewHolder> adapter = 
 * 			new MyBaseAdapter<carBean,CarViewHolder>(mContext, lsQryData, R.layout.item_cars) {
 *			{@literal @Override
 *			public void bindData(Object holder, carBean data) {
 *				CarViewHolder item = (CarViewHolder) holder;
 *				item.chepai.setText(data.getChePai());
 *				item.dian.setText(data.getDianBiao());
 *				//销毁按钮
 *				if ("N".equals(data.getDianzhibiao())) {
 *					
 *				}
 *				//按钮单击监听
 *				item.xiaohui.setTag(data);
 *				item.chepai.setTag(data);
 *				item.lvtu.setTag(data);
 *				item.xiaohui.setOnClickListener(mClickListener);
 *				item.chepai.setOnClickListener(mClickListener);
 *				item.lvtu.setOnClickListener(mClickListener);
 *			}};}
 *		lsCars.setAdapter(adapter);
 * </code>
 * 模板: <br/>
 * 
 *			{@literal @Override
 *			public void bindData(Object holder, carBean data) {
 *				CarViewHolder item = (CarViewHolder) holder;
 *				
 *			}};
 */
public abstract class MyBaseAdapter<T, H> extends BaseAdapter {
	/**数据源*/
	public List<T> data;
	public Activity mContext;
	private LayoutInflater inflater;
	private int itemResId;
	public MyBaseAdapter(Activity c, List<T> data, int itemResId) {
		super();
		this.mContext = c;
		this.data = data;
		this.itemResId = itemResId;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int location) {
		return data.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder = null;
		if (convertView == null) {
			// With a null parent, the layout params on the root of the item layout are not
			// applied.
			convertView = inflater.inflate(itemResId, null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = convertView.getTag();
		}
		
		bindData(holder, data.get(position));
		return convertView;
	}
	/**
	 * 绑定数据到Item的公用类
	 * @param holder
	 * @param data
	 */
	public abstract void bindData(Object holder,T data);
	
	/**
	 * This is public and not final, so a subclass can replace how the holder is made from
	 * convertView. By default it is a new H (which needs a no-argument constructor) whose
	 * {@code @InjectView} fields are filled from convertView.
	 */
	public Object getHolder(View convertView){
		//通过泛型参数拿到holder类
		Class clazz = null;
		Class c = null;
		Object holder = null;
		// This cast works only when the runtime class directly extends MyBaseAdapter with concrete
		// type arguments, as an anonymous subclass does. Otherwise it throws.
		ParameterizedType pt = (ParameterizedType) this.getClass().getGenericSuperclass();
		// Index 1 is H, the holder type. Index 0 would be T.
		clazz = (Class<?>) pt.getActualTypeArguments()[1];
		try {
			//用类名:包名+类名得到类
			c = Class.forName(clazz.getName());
			holder = c.newInstance();
			ViewAnotationUtil.autoInjectAllField(holder, convertView);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null is returned; it becomes the row tag and reaches bindData as null.
			holder = null;
		}
		return holder;
	}
	
	
}
