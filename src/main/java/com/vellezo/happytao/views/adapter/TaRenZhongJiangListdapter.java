/*
 * Binds a list of TaRenZhongJiangBean records to rows showing the thumbnail, title, total, lucky
 * number, participation count and publish time. init must be called before the list is shown,
 * since it supplies the Activity and list and builds the image options. Tapping a row opens
 * NewestActivity with the record's detail and a zoom transition.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.TaRenZhongJiangBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.views.activity.NewestActivity;

import java.util.List;

public class TaRenZhongJiangListdapter extends BaseAdapter {

    private List<TaRenZhongJiangBean> list;
    private Activity mContext;
    /**
     * Built once in init and shared by every row's image load.
     */
    private DisplayImageOptions options = null;

    public void init(Activity context, List<TaRenZhongJiangBean> list) {
        this.mContext = context;
        this.list = list;
        // Placeholder while loading and on failure, memory cache only, EXIF orientation respected,
        // exact scaling, and RGB_565 to use two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading_bg)
                .showImageOnFail(R.mipmap.loading_bg)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TaRenZhongJiangBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates and caches children only for new views; recycled views reuse the tag, so each
        // shown field below is overwritten for the current position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_tarenzhongjiang_view, null);
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.luck_num = (TextView) convertView.findViewById(R.id.luck_num);
            holder.total = (TextView) convertView.findViewById(R.id.total);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.list_layout = (LinearLayout) convertView.findViewById(R.id.list_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TaRenZhongJiangBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(bean.getThumb(), holder.thumb, options);
        holder.title.setText(bean.getTitle());
        holder.total.setText("总需: " + bean.getTotal() + "人次");
        // A grey label and a red number, each wrapped by StringUtils.makeHtmlStr, are joined and
        // rendered through Html.fromHtml.
        String lucknum = StringUtils.makeHtmlStr("幸运号码：", "#707070") + StringUtils.makeHtmlStr(bean.getLuck_num(), "#FF0000");
        holder.luck_num.setText(Html.fromHtml(lucknum));
        holder.count.setText("本期参与: " + bean.getCount());
        // String concatenation renders a null publish time as the text null.
        holder.publish_time.setText("揭晓时间: " + bean.getPublish_time());

        // Set on every bind so the closure captures this position's bean, not that of the view's
        // previous row.
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("detail", bean.getDetail());
                intent.putExtra("title", "他人中心");
                intent.putExtra("title2", "已揭晓");
                intent.setClass(mContext, NewestActivity.class);
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView thumb;
        public TextView detail, title;
        public TextView publish_time, total, count, luck_num;
        private LinearLayout list_layout;
    }
}
