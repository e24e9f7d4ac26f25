/*
 * Base for fragment-hosting screens that gives the LoadDataView contract mostly empty defaults.
 * onCreate caches the application, restores appCacheInfo from a saved bundle, registers an
 * ExitReceiver for "EXIT" and calls initPresenter while no dialog is set, and onSaveInstanceState
 * saves appCacheInfo again. setContentView injects annotated fields from the inflated layout
 * before installing it. showDialog and hideDialog are public and hand calls from threads without a
 * Looper to the UI thread. onStop and onDestroy close HttpUtil connections.
 */
package com.vellezo.happytao.views.activity.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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

public class BaseFragmentActivity extends FragmentActivity implements LoadDataView{
	
  /**
   * Never assigned in this class; subclasses set it before the dialog methods do anything.
   */
  public Dialog dialog ;
  public KeyGuardApplication application;
  private String oldStr;
  private ExitReceiver exitReceiver;
  private boolean isWrongNum=false;
  
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(application==null)
		application=(KeyGuardApplication) getApplication();
 		if(savedInstanceState!=null){
 			// On recreation the saved copy replaces the application-wide cache object.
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
		// Must use the key that onCreate reads back.
		outState.putSerializable("appCacheInfo", application.appCacheInfo);
		super.onSaveInstanceState(outState);
	}

	@Override 
	public void setContentView(int layoutResID){ 
		// Inflated with no parent so ViewAnotationUtil can inject fields first; the root's XML
		// layout params are therefore not applied.
		View view = getLayoutInflater().inflate(layoutResID, null);
        ViewAnotationUtil.autoInjectAllField(this, view);
		setContentView(view);
	}
	
	
	/**
	 * Turns on pulling at both ends, hides the loading image in header and footer, and scrolls to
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
		// Unregistered in onDestroy; each instance has its own receiver.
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
	public void showDialog(){
		try {
			// A thread lacking a Looper hands the call to the UI thread and returns at once. All
			// exceptions are ignored.
			Looper myLooper = Looper.myLooper();
			final boolean noLooper = myLooper == null;
			if(noLooper){
				// The re-posted call runs on the main thread, which has a Looper, so it reaches
				// the show branch there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog();
					}
				});
				return;
			}
			// A null dialog throws here and the exception is swallowed, so nothing is shown.
			if(!dialog.isShowing()){
				dialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before the receiver is removed and connections are closed.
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
	public void hideDialog(){
		try {
			Looper myLooper = Looper.myLooper();
			final boolean noLooper = myLooper == null;
			if(noLooper){
				// The re-posted call runs on the main thread and dismisses the dialog there; the
				// calling thread does not wait for it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideDialog();
					}
				});
				return;
			}
			// A null dialog throws here and the exception is swallowed.
			if(dialog.isShowing()){
				dialog.dismiss();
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
				TipsUtil.closeInput(BaseFragmentActivity.this);
			}
		});
		
	}

	/**
	 *  发送退出广播
	 */
	public void sendExitBroacase(){
		Intent intent = new Intent();      
		// Matches the action filter set in registerExitReceiver.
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
		// A null requestCode starts without expecting a result; no transition override is applied
		// here.
		Intent it = new Intent(this, clazz);
		if(requestCode==null)
			startActivity(it);
		else
			startActivityForResult(it, requestCode);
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
	}

}
