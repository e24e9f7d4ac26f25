/*
 * Pop-up screen that shows the notice text from the intent extra "value" and styles its
 * background, image and button from the extra "code": 0 when a draw is being opened, 1 on a win.
 * Its single button only closes the screen with a zoom animation.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;

public class Inform_Activity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_window_inform);
		InitUi();
	}
	
	private void  InitUi(){
		TextView msg = (TextView)findViewById(R.id.tishi);
		ImageView img = (ImageView)findViewById(R.id.image_title);
		
		Button button = (Button)findViewById(R.id.btn);
		button.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.backgroind);
		Intent intent = getIntent();
		// The extra is parsed with Integer.valueOf, so it must be present and numeric; values
		// other than 0 and 1 keep the layout's default look.
		switch (Integer.valueOf(intent.getStringExtra("code"))) {
		case 0://开奖时显示
			layout.setBackgroundColor(getResources().getColor(R.color.isde6130));
			img.setBackgroundResource(R.mipmap.open_jiang_img);
			button.setBackgroundResource(R.anim.btn_kaijiang);
			break;
		case 1://中奖时显示
			layout.setBackgroundColor(getResources().getColor(R.color.ise02f2f));
			img.setBackgroundResource(R.mipmap.zhong_jiang_img);
			button.setBackgroundResource(R.anim.btn_zhongjiang);
			break;
		}
		msg.setText(intent.getStringExtra("value"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		}
	}
}
