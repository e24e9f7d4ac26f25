/*
 * Base activity that gives the LoadDataView contract mostly empty defaults. onCreate caches the
 * application, restores its appCacheInfo from a saved bundle, registers an ExitReceiver for the
 * "EXIT" action and calls initPresenter while no dialog is set; onSaveInstanceState writes
 * appCacheInfo back under the same key. setContentView inflates a layout, lets ViewAnotationUtil
 * inject annotated fields from it, then installs it. onStop and onDestroy close HttpUtil
 * connections, and onDestroy also unregisters the exit receiver. sendExitBroacase sends the action
 * those receivers listen for.
 */
package com.vellezo.happytao.views.activity.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.TipsUtil;
import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;
import com.vellezo.happytao.utils.net.http.HttpUtil;
import com.vellezo.happytao.views.commons.AppCacheInfo;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.recevier.ExitReceiver;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshBase;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshScrollView;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

import java.io.Serializable;

public class BaseActivity extends Activity implements LoadDataView{
	
  /**
   * Never assigned in this class; while it is null onCreate calls initPresenter, and onDestroy
   * hides it only if a subclass set it.
   */
  public Dialog dialog ;
  public KeyGuardApplication application;
  private String oldStr;
  private ExitReceiver exitReceiver;
  
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled only when a subclass has not set it before calling super.onCreate.
		if(application==null)
		application=(KeyGuardApplication) getApplication();
 		// On recreation the saved copy replaces the application-wide cache object.
 		if(savedInstanceState!=null){
 			application.appCacheInfo=(AppCacheInfo) savedInstanceState.getSerializable("appCacheInfo");
 		}
 		registerExitReceiver();
 		InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
 		 if(this.getParent()!=null){
 			 this.getParent(); 
 		 }
 		if(dialog==null){//初始化Presenter
  			initPresenter();
  		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the key onCreate reads, so the two keys must stay the same.
		outState.putSerializable("appCacheInfo", application.appCacheInfo);
		super.onSaveInstanceState(outState);
	}

	@Override 
	public void setContentView(int layoutResID){ 
		// Inflated without a parent so fields can be injected before the view is attached; as a
		// result the root's XML layout params are not applied.
		View view = getLayoutInflater().inflate(layoutResID, null);
        ViewAnotationUtil.autoInjectAllField(this, view);
		// Resolves to the View overload, not this method, so there is no recursion.
		setContentView(view);
	}
	
	/**
	 * Requires tv_head_title and iv_head_exit in the current layout; the title text is fixed and
	 * the exit view finishes with the zoom transition.
	 */
	public void setHeadTitle(){
		TextView headTitle = (TextView) findViewById(R.id.tv_head_title);
		headTitle.setText("近期分享");
		final LinearLayout headExit = (LinearLayout) findViewById(R.id.iv_head_exit);
		headExit.setVisibility(View.VISIBLE);
		headExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}
	
	/**
	 * Enables pulling at both ends, hides the loading image in header and footer, and scrolls to
	 * the top.
	 */
	public void initScrollView(PullToRefreshScrollView scroll){
		scroll.setMode(PullToRefreshBase.Mode.BOTH);
		scroll.getHeaderLayout().findViewById(R.id.loading_img_lay).setVisibility(View.GONE);
		scroll.getFooterLayout().findViewById(R.id.loading_img_lay).setVisibility(View.GONE);
		scroll.scrollTo(0, 0);
	}

	/**
	 * 注册退出广播
	 */
	private void registerExitReceiver(){
		// Each instance registers its own receiver built around itself; onDestroy unregisters it.
		exitReceiver=new  ExitReceiver(this);
		IntentFilter filter = new IntentFilter("EXIT");
		registerReceiver(exitReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		HttpUtil.closeConnections();
		System.gc();
	}

	/**
	 * 显示加载提示框
	 */
	private void showDialog(){
		try {
			// On a thread without a Looper one is prepared so the dialog can be shown there, and
			// Looper.loop then does not return until that looper quits; any exception, including a
			// null dialog, is ignored.
			Looper myLooper = Looper.myLooper();
			final boolean noLooper = myLooper == null;
			if(noLooper){
				Looper.prepare();
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
			if(noLooper){
				Looper.loop();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is hidden before the exit receiver is removed and connections are closed.
		if(dialog!=null){
			hideDialog();
		}
		if(exitReceiver!=null){
			unregisterReceiver(exitReceiver);
		}
		HttpUtil.closeConnections();
		super.onDestroy();
	}

	/**
	 * 隐藏加载提示框
	 */
	private void hideDialog(){
		try {
			Looper myLooper = Looper.myLooper();
			final boolean noLooper = myLooper == null;
			if(noLooper){
				Looper.prepare();
			}
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(noLooper){
				Looper.loop();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports every touch that reaches the activity itself as unhandled.
		return false;
	}

	/**
	 * 点击软键盘以外的位置隐藏软键盘
	 */
	public void clickScreenCloseInput(View view){
		// Replaces any click listener the view already had.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TipsUtil.closeInput(BaseActivity.this);
			}
		});
		
	}

	/**
	 *  发送退出广播
	 */
	public void sendExitBroacase(){
		// Uses the same action that registerExitReceiver filters on.
		Intent intent = new Intent();      
		intent.setAction("EXIT");
		sendBroadcast(intent);
	}
	
	@Override
	public void showLoading() {
		
	}

	@Override
	public void hideLoading() {
		
	}

	@Override
	public void showMsg(String message) {
		TipsUtil.showInf(this, message);
	}

	@Override
	public void initPresenter() {
		
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public KeyGuardApplication getKeyGuardApplication() {
		return application;
	}

	@Override
	public String getPhoneParam() {
		return application.appCacheInfo.phoneParam;
	}

	@Override
	public void showRefreshView(Serializable d) {
		
	}

	@Override
	public Dialog showTextDialog(String title, String text, String tip, int type) {
		return null;
	}

	@Override
	public void clickLeft() {}

	@Override
	public void clickRight() {}

	@Override
	public void showFailView(String failMsg) {
	}

	@Override
	public void hideFailView() {
	}

	@Override
	public void renderToActivity(Class<?> clazz, Integer requestCode) {
		// A null requestCode starts the activity without expecting a result; otherwise the result
		// returns with that code. The zoom transition applies either way.
		Intent it = new Intent(this, clazz);
		if(requestCode==null)
			startActivity(it);
		else
			startActivityForResult(it, requestCode);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public void renderToActivityForData(Class<?> clazz, String[] param,Serializable[] value, Integer requestCode) {
		Intent it = new Intent(this, clazz);
		// param and value are paired by index, so value must be at least as long as param.
		for (int i = 0; i < param.length; i++) {
			it.putExtra(param[i], value[i]);
		}
		if(requestCode==null)
			startActivity(it);
		else
			startActivityForResult(it, requestCode);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

}
