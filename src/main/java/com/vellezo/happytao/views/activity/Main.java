/*
 * Runs the app's five-tab main screen. A ViewPager holds five fragments. Tab clicks and broadcasts
 * move the pager, and each page change recolors the bottom tabs and posts a code to main_Handler,
 * which sets the toolbar title and logo. A receiver on the "jason.broadcast.main" action switches
 * pages, shows or hides the cart badge, and forwards notification codes to handler, which opens a
 * popup. At startup the activity may show a tour after an upgrade, starts the analytics, update
 * and push libraries, builds the static device parameter string, re-broadcasts any push payload
 * from its launch intent, and uploads crash log files. Two back presses within two seconds end the
 * process.
 */
package com.vellezo.happytao.views.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.DisplayChangedUtils;
import com.vellezo.happytao.utils.ScreenUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.server.ViewServer;
import com.vellezo.happytao.views.activity.common.PrefConstants;
import com.vellezo.happytao.views.activity.common.ProductTourActivity;
import com.vellezo.happytao.views.activity.common.SAppUtil;
import com.vellezo.happytao.views.adapter.MyFragmentPagerAdapter;
import com.vellezo.happytao.views.fragmet.MainAncounced2;
import com.vellezo.happytao.views.fragmet.MainCommodity;
import com.vellezo.happytao.views.fragmet.MainHome;
import com.vellezo.happytao.views.fragmet.MainShopping;
import com.vellezo.happytao.views.fragmet.MainUser;
import com.vellezo.happytao.views.view.PopupWinow;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends ActionBarActivity{
	
	/**
	 * Both lists are filled in tab order by initTabView and indexed by the RADIO_BTN_* constants,
	 * so they must stay in the same order as the fragments list and the icon arrays.
	 */
	private List<TextView> tab_tvs = new ArrayList<TextView>();
	private List<ImageView> tab_btns = new ArrayList<ImageView>();
	/**
	 * These indices are the pager positions and also the indices into tab_tvs, tab_btns and both
	 * icon arrays.
	 */
	private static final int RADIO_BTN_HOME =0;
	private static final int RADIO_BTN_ALL = 1;
	private static final int RADIO_BTN_NEW = 2;
	private static final int RADIO_BTN_SHOPPING = 3;
	private static final int RADIO_BTN_MY = 4;
	/**
	 * Query string built by getPhoneParam and kept static so other classes can read it; it stays
	 * null until onCreate runs getPhoneParam, and also if the package lookup there fails.
	 */
	public  static String PHONE_PARAN=null;
	public static  String DEVICE=null;
	public static  String OS=null;
	public static  String VER=null;
	/**
	 * Seconds since the epoch, taken when getPhoneParam builds the parameters, not refreshed
	 * afterwards.
	 */
	public static long TIME=0;
	/**
	 * Login flag, cleared when checkShowTutorial detects a new version code and after a successful
	 * logout in getExit.
	 */
	public  static boolean login_bool =false;
	/**
	 * Parallel to the tab order: entry i is the icon for tab i when selected, and
	 * tab_btn_unSelect_resIds holds the matching normal icon.
	 */
	private int[] tab_btn_selected_resIds = {
			R.mipmap.menubar_home_pressed,
			R.mipmap.menubar_all_pressed,
			R.mipmap.menubar_new_pressed,
			R.mipmap.menubar_shopping_pressed,
			R.mipmap.menubar_my_pressed	};
	private int[] tab_btn_unSelect_resIds = {
			R.mipmap.menubar_home_normal,
			R.mipmap.menubar_all_normal,
			R.mipmap.menubar_new_normal,
			R.mipmap.menubar_shopping_normal,
			R.mipmap.menubar_my_normal	};
	public ViewPager mPager ;
	private ArrayList<Fragment> fragments = null;
	/**
	 * Each fragment is created once with the activity and reused by initFragments, which only
	 * arranges them in tab order.
	 */
	private MainHome fragmentHome = new MainHome();
    private MainCommodity fragmentAll = new MainCommodity();
    private MainAncounced2 fragmentNew = new MainAncounced2();
    private MainShopping fragmentShopping = new MainShopping();
    private MainUser fragmentMy = new MainUser();
    private ImageView top_logo;
    /**
     * Static handle to the cart tab, assigned in initTabView; it is null before the first
     * onCreate.
     */
    public static LinearLayout radio_btn_shopping_lay;
    private TextView radio_tv_home;
    private TextView title = null;	
    private FrameLayout shopping_logo = null; 
    private TextView number =null;
    /**
     * Action for this activity's own receiver; initIntent also sends on it so that push data
     * reaches the handler through the receiver.
     */
    public final static String main = "jason.broadcast.main";
    /**
     * Set by receiver message data 4 and read only in onDestroy.
     */
    private String state=null;
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	public void dispatchMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 204: 
    			 String value204= (String) msg.obj;
    			 skipPopup(MainAncounced2.class,"口袋开奖通知",value204,204);
    			 break;
    		case 205: 
    			 String value205= (String) msg.obj;
    			 skipPopup(ZhongJiangActivity.class,"口袋中奖通知",value205,205);
    			 break;
    		case 206: 
    			 skipPopup(WuLiuFaFangActivity.class,"物流发放通知","您的奖品已经出货，请保持电话畅通,感谢您的支持 [口袋夺宝]",206);
    			 break;
    		case 207: 
    			 String value207= (String) msg.obj;
    			 skipPopup(Inform_Activity.class,"口袋重要通知",value207,207);
    			 break;
    		}
    	};
	};
	// Updates the toolbar title and logo for the selected page
	@SuppressLint("HandlerLeak")
	private Handler main_Handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			// Codes come from onPageSelected: 200 home, 201 all, 202 new, 205 cart, 203 my. Here
			// 205 means the cart page, not the 205 popup code used by handler.
			case 200:
				// The home page shows the logo image in place of any title text.
				title.setText(null);
				findViewById (R.id.toolbar).setVisibility(View.VISIBLE);
				top_logo.setVisibility(View.VISIBLE);
				break;
			case 201:
				title.setText("更多商品");
				findViewById (R.id.toolbar).setVisibility(View.VISIBLE);
				top_logo.setVisibility(View.GONE);
				break;
			case 202:
				title.setText("最新揭晓");
				findViewById (R.id.toolbar).setVisibility(View.VISIBLE);
				top_logo.setVisibility(View.GONE);
				break;
			case 205:
				title.setText("购物车");
				findViewById (R.id.toolbar).setVisibility(View.VISIBLE);
				top_logo.setVisibility(View.GONE);
				break;
			case 203:
				title.setText("我的");
				// The "my" page hides the whole toolbar, so the title set here is not visible.
				findViewById (R.id.toolbar).setVisibility(View.GONE);
				top_logo.setVisibility(View.GONE);
				break;
			}
		};
	};
	/**
	 * Passes this activity, the popup target class, its title, message text and code to the popup
	 * helper.
	 */
	private void skipPopup(Class<?>cs,String msg,String value,int code){
		PopupWinow.popupWinowJPush(Main.this, cs, msg, value, code);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Starts the tour activity, if one is due, before this activity's own setup.
		checkShowTutorial();
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Makes the status bar translucent so the layout can draw beneath it.
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_main2);
		IntentFilter filter = new IntentFilter(main);
	    // Registered before initIntent runs, because initIntent sends its broadcasts to this
	    // receiver; onDestroy unregisters it.
	    registerReceiver(broadcastReceiver, filter);
		MobclickAgent.setDebugMode(true );
		MobclickAgent.openActivityDurationTrack(false);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.update(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this); 
	    ViewServer.get(this).addWindow(this);
		// Needs the views from setContentView, so it must come after it.
		initTabView();
		getPhoneParam();
		// A launch without a "code" string extra makes Integer.valueOf throw
		// NumberFormatException, which is logged here, so a plain launch skips the push handling.
		try{
			initIntent();
		}catch(NullPointerException | NumberFormatException e ){
			Log.e("NullPointerException：",e.getMessage());
		}
		getFile();
	}
	/**
	 * When the "code" extra is "1", reads the push extra as JSON and turns its code 0 to 3 into
	 * handler codes 204 to 207. It sends them on the main action with data "7", so the receiver
	 * passes them on to handler. Example: {"code":1,"msg":"x"} becomes a broadcast with code
	 * "205", which opens the ZhongJiangActivity popup with text "x".
	 */
	private void initIntent(){
		Intent intent = getIntent();
		if(intent !=null){
			int code = Integer.valueOf(intent.getStringExtra("code"));
			if(code==1){
				Bundle bundle = getIntent().getExtras();  
		        String value = bundle.getString(JPushInterface.EXTRA_EXTRA);
		        try {
					JSONObject jsonObject = new JSONObject(value);
					// optInt gives 0 when "code" is missing, so a payload without it takes the
					// first case.
					switch (jsonObject.optInt("code")) {
					case 0: 
						String msg0 = jsonObject.optString("msg");
						Intent mainIntent0 = new Intent(main);
						mainIntent0.putExtra("data", "7");
		    			mainIntent0.putExtra("code","204");
		    			mainIntent0.putExtra("msg", msg0);
		    			sendBroadcast(mainIntent0);
						break;
					case 1: 
						String msg1 = jsonObject.optString("msg");
						Intent mainIntent1 = new Intent(main);
						mainIntent1.putExtra("data", "7");
		    			mainIntent1.putExtra("code","205");
		    			mainIntent1.putExtra("msg", msg1);
		    			sendBroadcast(mainIntent1);
						break;
					case 2: 
						Intent mainIntent2 = new Intent(main);
						mainIntent2.putExtra("data", "7");
		    			mainIntent2.putExtra("code","206");
		    			// The literal "null" is sent because the 206 popup ignores the message and
		    			// uses fixed text.
		    			mainIntent2.putExtra("msg", "null");
		    			sendBroadcast(mainIntent2);
						break;
					case 3: 
						String msg3 = jsonObject.optString("msg");
						Intent mainIntent3 = new Intent(main);
						mainIntent3.putExtra("data", "7");
		    			mainIntent3.putExtra("code","207");
		    			mainIntent3.putExtra("msg", msg3);
		    			sendBroadcast(mainIntent3);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * When the installed version code is higher than the stored one, clears the login flag and the
	 * stored user, shows the tour with a fade, and then saves the new code, so the tour appears
	 * once per upgrade.
	 */
	private void checkShowTutorial() {
        int oldVerCode = PrefConstants.getAppPrefInt(this, "version_code");
        int newVerCode = SAppUtil.getAppVersionCode(this);
        if (newVerCode > oldVerCode) {    	
        	login_bool = false;
        	Helper.setClear_User(this);
            Intent it = new Intent(this, ProductTourActivity.class);
            startActivity(it);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            PrefConstants.putAppPrefInt(this, "version_code", newVerCode);
        }
    }
	private void initTabView(){
		shopping_logo =(FrameLayout) findViewById(R.id.shopping_logo);
		number = (TextView) findViewById(R.id.number);
		mPager = (ViewPager)findViewById(R.id.vPager);
		// A limit of 4 keeps the other four pages alive, so none of the five fragments is torn
		// down while swiping.
		mPager.setOffscreenPageLimit(4);
		fragments = new ArrayList<Fragment>();
		top_logo= (ImageView) findViewById(R.id.top_logo);
		title = (TextView) findViewById(R.id.text_view_toolbar_title);
		Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
		title.setTypeface(tf);
		
		LinearLayout  radio_btn_home_lay= (LinearLayout) findViewById(R.id.radio_btn_home_lay);
		LinearLayout  radio_btn_all_lay= (LinearLayout) findViewById(R.id.radio_btn_all_lay);
		LinearLayout  radio_btn_new_lay= (LinearLayout) findViewById(R.id.radio_btn_new_lay);
		radio_btn_shopping_lay= (LinearLayout) findViewById(R.id.radio_btn_shopping_lay);
		LinearLayout  radio_btn_my_lay= (LinearLayout) findViewById(R.id.radio_btn_my_lay);
		
		ImageView  radio_btn_home=(ImageView)findViewById(R.id.radio_btn_home);
		ImageView  radio_btn_all=(ImageView)findViewById(R.id.radio_btn_all);
		ImageView  radio_btn_new=(ImageView)findViewById(R.id.radio_btn_new);
		ImageView  radio_btn_shopping=(ImageView)findViewById(R.id.radio_btn_shopping);
		ImageView  radio_btn_my=(ImageView)findViewById(R.id.radio_btn_my);
		tab_btns.add(radio_btn_home);
		tab_btns.add(radio_btn_all);
		tab_btns.add(radio_btn_new);
		tab_btns.add(radio_btn_shopping);
		tab_btns.add(radio_btn_my);
		radio_tv_home = (TextView) findViewById(R.id.radio_tv_home);
		TextView radio_tv_all = (TextView) findViewById(R.id.radio_tv_all);
		TextView radio_tv_new = (TextView) findViewById(R.id.radio_tv_new);
		TextView radio_tv_shopping = (TextView) findViewById(R.id.radio_tv_shopping);
		TextView radio_tv_my = (TextView) findViewById(R.id.radio_tv_my);
		tab_tvs.add(radio_tv_home);
		tab_tvs.add(radio_tv_all);
		tab_tvs.add(radio_tv_new);
		tab_tvs.add(radio_tv_shopping);
		tab_tvs.add(radio_tv_my);
		// Runs once the tab lists are filled, because it resizes every entry in them.
		adapterScreen();
		radio_btn_home_lay.setOnClickListener(new MyOnClickListener(RADIO_BTN_HOME));
		radio_btn_all_lay.setOnClickListener(new MyOnClickListener(RADIO_BTN_ALL));
		radio_btn_new_lay.setOnClickListener(new MyOnClickListener(RADIO_BTN_NEW));
		radio_btn_shopping_lay.setOnClickListener(new MyOnClickListener(RADIO_BTN_SHOPPING));
		radio_btn_my_lay.setOnClickListener(new MyOnClickListener(RADIO_BTN_MY));
		
		initFragments();
		MyFragmentPagerAdapter pageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mPager.setAdapter(pageAdapter);
		mPager.setCurrentItem(RADIO_BTN_HOME);
		// The listener is attached after setCurrentItem, so the first highlight is applied by the
		// explicit changeViewState call that follows.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		changeViewState(RADIO_BTN_HOME);
	}
	/**
	 * When the width from ScreenUtils is 485 or less, sets every tab label to 8sp and every icon
	 * to 23dp square. It changes each icon's existing layout params object in place.
	 */
	private void adapterScreen(){
		int w=ScreenUtils.getScreenWidth(this);
		if (w <= 485){
			for (TextView tv : tab_tvs) {
				tv.setTextSize(8f);
			}
			for (ImageView iv : tab_btns) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		        lp.width = DisplayChangedUtils.dip2px(this, 23);
		        lp.height = DisplayChangedUtils.dip2px(this, 23);   		        
			}
		}
	}
	/**
	 * The order of adds must match the RADIO_BTN_* indices, because the adapter page position is
	 * used as the tab index.
	 */
	private void initFragments(){
		fragments.clear();
		fragments.add(fragmentHome);
		fragments.add(fragmentAll);
		fragments.add(fragmentNew);
		fragments.add(fragmentShopping);
		fragments.add(fragmentMy);
	}
	/**
	 * A tab click only moves the pager; the highlight and the title follow from onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;
		
		public MyOnClickListener(int i){
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * Swipes and tab clicks both end up here, so this is the one place that keeps the tab
		 * colors and the toolbar in step with the page.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case RADIO_BTN_HOME:
				changeViewState(RADIO_BTN_HOME);
				main_Handler.sendEmptyMessage(200);
				break;
			case RADIO_BTN_ALL:
				changeViewState(RADIO_BTN_ALL);
				main_Handler.sendEmptyMessage(201);
				break;
			case RADIO_BTN_NEW:
				changeViewState(RADIO_BTN_NEW);
				main_Handler.sendEmptyMessage(202);
				break;
			case RADIO_BTN_SHOPPING:
				changeViewState(RADIO_BTN_SHOPPING);
				main_Handler.sendEmptyMessage(205);
				break;
			case RADIO_BTN_MY:
				changeViewState(RADIO_BTN_MY);
				main_Handler.sendEmptyMessage(203);
				break;
			}
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}	
	}
	 /**
	  * Time of the last back press that showed the exit toast; 0 means none yet.
	  */
	 private long exitTime = 0;
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	       boolean isExit=false;
	       if (fragmentShopping != null)
	    	   fragmentShopping.saveData();
	       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	           if ((System.currentTimeMillis() - exitTime) > 2000) {
	               Toast.makeText(getApplicationContext(), 
	                       "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
	               exitTime = System.currentTimeMillis();
	           } else {
	        	   MobclickAgent.onKillProcess(this);
 				   ImageLoader.getInstance().clearMemoryCache();  			   
	               sendExitBroacase();
	               // System.exit runs 150 ms later on the main thread through the view's message
	               // queue, after this key event has returned.
	               radio_tv_home.postDelayed(new Runnable() {
					
						@Override
						public void run() {
							System.exit(0);
						}
					}, 150);
	           }
	           isExit = true;
	       } else {
	           isExit = super.onKeyDown(keyCode, event);
	       }
	       return isExit;
	    }
	 /**
	  * Sends a bare intent with action "EXIT" and no extras.
	  */
	 public void sendExitBroacase(){
			Intent intent =new Intent();
			intent.setAction("EXIT");
			sendBroadcast(intent);
		 }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ViewServer.get(this).setFocusedWindow(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewServer.get(this).removeWindow(this);
		try {
			if(state !=null && !state.equals("qq") && !state.equals("my") && !state.equals("weixin")) {
				state.equals("weibo");
			}
		} catch (RuntimeException e) {
			handler.sendEmptyMessage(8);
		} catch (Exception e) {
			handler.sendEmptyMessage(8);
		}

		// Setting the field to null stops a second unregister on a later pass.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	/**
	 * DEVICE joins the IMEI, device, SIM country, SIM serial, SDK level, CPU ABI, board, product,
	 * display and brand with all spaces removed. OS joins model and release, and VER is the
	 * version name. Java string concatenation turns any null value into the text "null". Example:
	 * model "Pixel 3" and release "9" give OS "Pixel39".
	 */
	private void getPhoneParam(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String sim= tm.getSimCountryIso();
		String simserial = tm.getSimSerialNumber();
		String sysversion = String.valueOf(android.os.Build.VERSION.SDK_INT);
		String cpu = android.os.Build.CPU_ABI;
		String device = android.os.Build.DEVICE;
		String board = android.os.Build.BOARD;
		String model = android.os.Build.MODEL;
		String product = android.os.Build.PRODUCT;
		String display = android.os.Build.DISPLAY;
		String brand = android.os.Build.BRAND;
		PackageInfo info;
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), 0);
				 String versionName = info.versionName;
				 String androidsysname=android.os.Build.VERSION.RELEASE;
				DEVICE = trim(imei+device+sim+simserial+sysversion+cpu+board+product+display+brand);
				OS = trim(model+androidsysname);
				VER = trim(versionName);
				TIME = System.currentTimeMillis()/1000;
				// Platform is fixed at 0; the other values are the ones just computed.
				PHONE_PARAN = "device="+DEVICE+"&platform=0&os="+OS+"&ver="+VER+"&time="+TIME;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	}
	
	 /**
	  * Removes every space by splitting on " " and joining the pieces again; empty pieces add
	  * nothing. Example: "a  b c" becomes "abc".
	  */
	 private String trim(String s){
			String str="";
			String[] words = s.split(" ");
			for (String word : words) {
				if(word !=""){
					str +=word;
				}
			}
			return str;
	}
	/**
	 * Every broadcast must carry "data" as an integer string, or Integer.valueOf throws. Data 1 to
	 * 3 and 8 move the pager, 4 stores the state, 5 and 6 hide or show the cart badge, and 7
	 * forwards a notification to handler.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int data = Integer.valueOf(intent.getExtras().getString("data"));
			switch (data) {
			case 0:
				handler.sendEmptyMessage(0);
				break;
			case 1:
				mPager.setCurrentItem(RADIO_BTN_ALL);
				changeViewState(RADIO_BTN_ALL);
				break;
			case 2:
				mPager.setCurrentItem(RADIO_BTN_NEW);
				changeViewState(RADIO_BTN_NEW);
				break;
			case 3:
				mPager.setCurrentItem(RADIO_BTN_SHOPPING);
				changeViewState(RADIO_BTN_SHOPPING);
				break;
			case 4:
				 // Kept for onDestroy; this case does not change the screen.
				 state = intent.getExtras().getString("state");
				 break;
			case 5:
				 shopping_logo.setVisibility(View.INVISIBLE);
				 break;
			case 6:
				shopping_logo.setVisibility(View.VISIBLE);
				// The badge text comes from the "number" extra as given.
				number.setText(intent.getExtras().getString("number"));
				break;
			case 7:
				// The broadcast's "code" becomes the message's what and its "msg" becomes obj.
				// Example: code "207" makes handler open the Inform_Activity popup.
				int msg_case = Integer.valueOf(intent.getExtras().getString("code"));
				String msg = intent.getExtras().getString("msg");
				Message msgs = new Message();
				msgs.what = msg_case;
				msgs.obj = msg;
				handler.sendMessage(msgs);
				break;
			case 8:
				mPager.setCurrentItem(RADIO_BTN_HOME);
				break;
			}
		}
	};
	/**
	 * Sends a GET to the logout endpoint with PHONE_PARAN and the persistent cookie store. On HTTP
	 * 200 with JSON code 0 it broadcasts data "4" with the server message on
	 * "jason.broadcast.action" and clears login_bool. Other codes do nothing, and parse errors or
	 * request failures show a toast.
	 */
	private void getExit(){
		String exit_url = "http://api.shop.example/logout?"+PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
	    client.setCookieStore(myCookieStore);
		client.get(exit_url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(statusCode == 200){
					try {
						String json = new String(responseBody);
						JSONObject jsonObject = new JSONObject(json);
						switch (jsonObject.optInt("code")) {
						case 0:
							Intent intent = new Intent("jason.broadcast.action");
							intent.putExtra("data", "4");
							intent.putExtra("msg", jsonObject.optString("msg"));
							sendBroadcast(intent);
							login_bool=false;
							handler.sendEmptyMessage(0);
							break;
						}
					} catch (JSONException e) {
						Toast.makeText(Main.this, "注销失败", Toast.LENGTH_SHORT).show();
						e.getMessage();
					}
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(Main.this, "注销失败", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	/**
	 * Loops over the fragment count; tab index gets the selected color and icon, and every other
	 * tab gets the normal ones. Example: index 2 sets menubar_new_pressed on the third tab and
	 * normal icons on the other four. It does nothing before initTabView creates the fragments
	 * list.
	 */
	private void changeViewState(int index) {
		if (this.fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				if (index == i) {
					TextView tv = tab_tvs.get(index);
					ImageView iv = tab_btns.get(index);
					if (tv != null && iv != null) {
						Resources r = getResources();
						tv.setTextColor(r.getColor(R.color.bottom_item_r_color));
						iv.setImageResource(tab_btn_selected_resIds[index]);
					}
				} else {
					TextView tv = tab_tvs.get(i);
					ImageView iv = tab_btns.get(i);

					if (tv != null && iv != null) {
						Resources r = getResources();
						tv.setTextColor(r.getColor(R.color.bottom_item_c_color));
						iv.setImageResource(tab_btn_unSelect_resIds[i]);
					}
				}
			}
		}
	}
	/**
	 * If external storage is mounted, posts each plain file in the KXT/crash folder as the
	 * multipart field "file". A file is deleted only after HTTP 200 with JSON code 0, so any other
	 * reply leaves it for the next start. A missing folder makes listFiles return null, and the
	 * NullPointerException that follows is caught below.
	 */
	private void getFile(){
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String path =Environment.getExternalStorageDirectory().getAbsolutePath()+"/KXT/crash/";
				File file = new File(path);
				File[] array=file.listFiles();
				for(int i=0;i<array.length;i++){
					File f = array[i];
					if(!f.isDirectory()){
						final String file_name = f.getName(); 
						String url = "http://bbb.shop.example/uploadfile";
						// Rebuilt from the folder path and name, so it refers to the same file as
						// f; it is final so the callback can delete it.
						final File logfile = new File(path+file_name);
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						try {
							// If the file cannot be opened, the error is only printed and the
							// request is still posted without the file part.
							params.put("file", logfile);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						client.post(url, params, new AsyncHttpResponseHandler() {
													
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if(statusCode == 200){
									String josn = new String(responseBody);
									try {
										JSONObject jsonObject = new JSONObject(josn);
										int code = jsonObject.optInt("code");
										String msg = jsonObject.optString("msg");
										if(code==0){
											System.out.print("上传日志成功:"+msg);
											deleteFile(logfile);
										}else System.out.print("上传日志失败:"+msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								
							}
						});
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
				
	}
	/**
	 * Deletes a file, or a directory's contents depth-first before the directory itself, because
	 * File.delete only removes empty directories.
	 */
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		} else {
			System.out.println("文件不存在！" + "\n");
		}
	}
}
