/*
 * Gives every fragment the shared behaviour behind the LoadDataView contract: application-wide
 * cache handling, content inflation with field injection, dialog control from any thread, and
 * activity navigation. The application reference is cached in onCreate, and its appCacheInfo is
 * restored from, and written to, the saved-instance bundle under "appCacheInfo". initPresenter is
 * called at the end of onCreate so subclasses can set up once the application is ready. Most
 * remaining interface methods are empty hooks for subclasses.
 */
package com.vellezo.happytao.views.activity.fragment.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.TipsUtil;
import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;
import com.vellezo.happytao.utils.net.http.HttpUtil;
import com.vellezo.happytao.views.commons.AppCacheInfo;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshBase;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshScrollView;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

import java.io.Serializable;

/**
 * 继承Fragment 的基类，封装通用的功能。
 * 
 * @className BaseFragment
 */
public abstract class BaseFragment extends Fragment implements LoadDataView {
  public KeyGuardApplication application;
  public Dialog dialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment instance is kept across configuration changes, so its fields survive activity
    // recreation.
    setRetainInstance(true);
    if(dialog == null) {
    }
    if(application == null) {
      application = ((KeyGuardApplication) getActivity().getApplication());
    }
    if(savedInstanceState != null) {
      // Restoring overwrites the application-wide cache, not a field of this fragment, so every
      // screen sees the restored values.
      application.appCacheInfo = (AppCacheInfo) savedInstanceState
          .getSerializable("appCacheInfo");
    }

    initPresenter();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable("appCacheInfo", application.appCacheInfo);
    super.onSaveInstanceState(outState);
  }

  @Override
  public Dialog showTextDialog(String title, String leftText,
      String rightText, int type) {

    return null;
  }

  /**
   * 创建内容View
   * 
   * @param res
   *          布局ID
   */
  public View createContentView(int res) {
    // Inflated with no parent; ViewAnotationUtil then injects the annotated fields of this
    // fragment from the new view tree.
    View viewRoot = getActivity().getLayoutInflater().inflate(res, null);
    ViewAnotationUtil.autoInjectAllField(this, viewRoot);
    return viewRoot;
  }

  @Override
  public KeyGuardApplication getKeyGuardApplication() {
    return application;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes the HttpUtil connections on every fragment destroy and then asks the VM for a garbage
    // collection.
    HttpUtil.closeConnections();
    System.gc();
  }
  
  

	public void initScrollView(PullToRefreshScrollView scroll){
		// BOTH enables pulling from the top and the bottom; the loading images in the header and
		// footer are hidden and the view is scrolled back to the top.
		scroll.setMode(PullToRefreshBase.Mode.BOTH);
		scroll.getHeaderLayout().findViewById(R.id.loading_img_lay).setVisibility(View.GONE);
		scroll.getFooterLayout().findViewById(R.id.loading_img_lay).setVisibility(View.GONE);
		
		scroll.scrollTo(0, 0);
	}

@Override
public void initPresenter() {
	
}

@Override
public void showMsg(String msg) {
	TipsUtil.showInf(getActivity(),msg);
	
}

/**
 * 显示dialog
 *
 * @method showDialog
 */
public void showDialog() {
  Looper looper = Looper.myLooper();
  boolean noLooper = looper == null;
  if(noLooper) {
    // A thread without a Looper hands the call to the main thread and returns at once.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        showDialog();
      }
    });
    return;
  }

  // dialog is not assigned in this class, so it must be set before showDialog or hideDialog runs.
  dialog.show();

}

/**
 * 关闭dialog
 *
 * @method hideDialog
 */
public void hideDialog() {
  Looper looper = Looper.myLooper();
  boolean noLooper = looper == null;
  // Same hand-off as showDialog: a thread without a Looper reposts the call to the main thread.
  if(noLooper) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        hideDialog();
      }
    });
    return;
  }

  dialog.dismiss();
}

@Override
public void clickLeft() {
	
}

@Override
public void clickRight() {
	
}

@Override
public void showFailView(String msg) {
	
}

@Override
public void hideFailView() {
	
}

@Override
public void showLoading() {
	
	if(getView()!=null){
	}
	
}

@Override
public void hideLoading() {
	if(getView()!=null){
	}
	
}

@Override
public Context getContext() {
	// Returns the host activity, which is null while the fragment is not attached.
	return getActivity();
}

@Override
public String getPhoneParam() {
	// Reads from the application-wide cache, so it depends on application being set in onCreate.
	return application.appCacheInfo.phoneParam;
}

@Override
public void renderToActivity(Class<?> cls, Integer requestCode) {
	Intent it =  new Intent(getActivity(), cls);
	if(requestCode == null){
		startActivity(it);
	}else{
		startActivityForResult(it, requestCode);
	}
	
}

@Override
public void renderToActivityForData(Class<?> cls, String[] keys,
		Serializable[] datas, Integer requestCode) {
	Intent it =  new Intent(getActivity(), cls);
	// keys and datas are parallel arrays; datas needs at least as many entries as keys, and each
	// key i gets value i.
	for(int i=0,len=keys.length;i<len;i++){
		it.putExtra(keys[i], datas[i]);
	}
	// A null requestCode starts the activity with no result expected; otherwise the result comes
	// back to this fragment.
	if(requestCode == null){
		startActivity(it);
	}else{
		startActivityForResult(it, requestCode);
	}
	
}


@Override
public void showRefreshView(Serializable result) {
		
}


}
