/*
 * Drives the "my account" page: it shows the stored user profile, refreshes balance and score from
 * a server, and routes taps on its entries to other screens, most of them open only while
 * Main.login_bool is true. onResume calls fillUserInfo, which reads Helper's stored list and posts
 * message 1 (logged out) or 2 (show profile) to handler; when logged in, Updatemoney fetches JSON
 * and posts 200 or 202. A receiver on the action "jason.broadcast.action" turns its "data" codes
 * into handler messages: 0 sets push tags and alias through mHandler and then refills the profile,
 * 4 and 404 log out, and 201 swaps the avatar. The static user fields are written by handler cases
 * 2 and 200 and are read when building intents. The receiver is registered once in initView and
 * unregistered in onDestroy.
 */
package com.vellezo.happytao.views.fragmet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.AboutActivity;
import com.vellezo.happytao.views.activity.ActivityShow;
import com.vellezo.happytao.views.activity.Activity_TuiGuang;
import com.vellezo.happytao.views.activity.FeedbackActivity;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.MoneyActivity;
import com.vellezo.happytao.views.activity.RechargeActivity;
import com.vellezo.happytao.views.activity.RecordsActivity;
import com.vellezo.happytao.views.activity.TopUpActivity;
import com.vellezo.happytao.views.activity.UserObject;
import com.vellezo.happytao.views.activity.Web;
import com.vellezo.happytao.views.activity.WoDeShouYi;
import com.vellezo.happytao.views.activity.WuLiuFaFangActivity;
import com.vellezo.happytao.views.activity.ZFBDuiHuan;
import com.vellezo.happytao.views.activity.ZhongJiangActivity;
import com.vellezo.happytao.views.cascade.activity.WuliuActivity;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.commons.ExampleUtil;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUser extends BaseFragment implements View.OnClickListener {

    /**
     * What-codes for mHandler only; handler uses a separate set (0, 1, 2, 4, 6, 200, 201, 202), so
     * the two queues never share codes.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
	/**
	 * Set from entry 4 of the stored profile list in handler case 2; it stays null until a stored
	 * profile has been shown, and it is then passed as the "userid" or "id" extra and put into the
	 * shared-order URL.
	 */
	public static String USERID = null;

	/**
	 * Filled from the "uid" broadcast extra (receiver case 0) or from the server's "uid" field
	 * (handler case 200); as a static int it is 0 until one of those arrives, so the ID label
	 * shows 0 before that.
	 */
	public static int UID;
    private TextView mainuserid;
	public static String name;
 	public static String nickname;
 	public static String money;
	public static String img_url;
	/**
	 * Intent action the receiver below listens for; on API 33+ it is registered as not exported,
	 * so only this app's broadcasts reach it there.
	 */
	public static final String action= "jason.broadcast.action";


    /**
     * JPush reports the alias result here: 0 is ignored, and 6002 with a live connection reposts
     * the same alias to mHandler after 60 000 ms, which repeats for as long as 6002 keeps coming
     * back; other codes are dropped.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // retry setting the alias after a minute when the network is up
                    if (ExampleUtil.isConnected(getActivity())) {
                        Message msg = mHandler.obtainMessage(MSG_SET_ALIAS, alias);
                        mHandler.sendMessageDelayed(msg, 1000 * 60);
                    }
                    break;
            }

        }
    };

    /**
     * Same retry scheme as mAliasCallback, but it reposts the tag set under MSG_SET_TAGS, so a
     * retry resends only the tags.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // retry setting the tags after a minute when the network is up
                    if (ExampleUtil.isConnected(getActivity())) {
                        Message msg = mHandler.obtainMessage(MSG_SET_TAGS, tags);
                        mHandler.sendMessageDelayed(msg, 1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Sends alias and tags in separate calls, passing null for the part not being set and giving
     * each its own callback, so a failure of one is retried without resending the other.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getActivity(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
            }
        }
    };
	/**
	 * Cached root: onCreateView inflates and wires it only when null, so later calls return the
	 * same view and initView, including receiver registration, runs once per fragment instance.
	 */
	private View view = null;
	
	private TextView balance = null;
	private TextView username = null;
	private TextView score = null;
	private RoundImageView iv_item_center = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.activity_wode, null);
			initView();
		}
		return view;
	}

	/**
	 * Everything runs inside one try, so if any findViewById returns null the remaining bindings,
	 * and possibly the receiver registration, are skipped and the exception is only printed.
	 */
	private void initView() {
		try {
			view.findViewById(R.id.login_wode).setOnClickListener(this);
			view.findViewById(R.id.btn_center_infos_more).setOnClickListener(this);
			view.findViewById(R.id.tv_center_fankui).setOnClickListener(this);
			view.findViewById(R.id.tv_center_qiang).setOnClickListener(this);
			view.findViewById(R.id.tv_center_zhong).setOnClickListener(this);
			view.findViewById(R.id.tv_center_chong).setOnClickListener(this);
            view.findViewById(R.id.tv_center_wuliu).setOnClickListener(this);
            view.findViewById(R.id.tv_center_topup).setOnClickListener(this);
            view.findViewById(R.id.tv_center_sandan).setOnClickListener(this);
            view.findViewById(R.id.tv_center_wuliufafang).setOnClickListener(this);
            view.findViewById(R.id.tv_center_kefuzixun).setOnClickListener(this);
            view.findViewById(R.id.point_exchange).setOnClickListener(this);
            view.findViewById(R.id.reward).setOnClickListener(this);
            view.findViewById(R.id.tv_center_tuiguang).setOnClickListener(this);

            balance = (TextView) view.findViewById(R.id.balance);
            username = (TextView) view.findViewById(R.id.username);
			mainuserid = (TextView) view.findViewById(R.id.mainuserid);
			score = (TextView) view.findViewById(R.id.score);
			//打开BroadcastReceiver广播
			IntentFilter intentFilter = new IntentFilter(action);
			// API 33 added the overload with an export flag; older versions have only the
			// two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(broadcastReceiver, intentFilter);
			}
			
			view.findViewById(R.id.btn_center_infos_recharge).setOnClickListener(this);
			iv_item_center = (RoundImageView) view.findViewById(R.id.iv_item_center);
            ImageView img_touser = (ImageView) view.findViewById(R.id.img_touser);
            img_touser.setClickable(true);
            img_touser.setOnClickListener(this);
            
            iv_item_center.setOnClickListener(this);
			// Default avatar background, shown until ImageLoader puts a downloaded image on top of
			// it.
			iv_item_center.setBackgroundResource(R.mipmap.user);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求服务器用户信息
	 */
	private void Updatemoney() {
		AsyncHttpClient client;
	    PersistentCookieStore myCookieStore;
		// Main.PHONE_PARAN is appended as the query; each call builds a new client with a
		// PersistentCookieStore, so cookies kept on the device are sent with the request.
		String url= "https://api.shop-demo.example/user_info?"+Main.PHONE_PARAN;
		client = new AsyncHttpClient();
		myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int stateCode, Header[] headers,
                                  byte[] responseBody) {
				// Only HTTP 200 is parsed; failures and other statuses leave the shown values
				// unchanged.
				if (stateCode == 200) {
					Message msg;
					// Decodes with the platform default charset.
					String raw_content = new String(responseBody);
					try {
						JSONObject jsObj = new JSONObject(raw_content);
						// optInt returns 0 when "code" is missing, so a body without a code is
						// handled as success (message 200 with the whole object); code 1 sends the
						// server's "msg" text to be shown as a toast; any other code is ignored.
						switch (jsObj.optInt("code")) {
						case 0:
							msg = new Message();
							msg.what = 200;
							msg.obj = jsObj;
							handler.sendMessage(msg);
							break;
						case 1:
							msg = new Message();
							msg.what = 202;
							msg.obj = jsObj.optString("msg");
							handler.sendMessage(msg);
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int stateCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});

	}

	
	/**
	 * 填充个人资料
	 */
	private void fillUserInfo() {
		try {
			// An empty list or any exception counts as logged out. Main.login_bool is set here
			// before onResume checks it, which is why fillUserInfo has to run before the
			// Updatemoney decision there.
			List<String> userinfo = Helper.getParameter(getActivity());
			if (userinfo.size() < 1) {
				Main.login_bool=false;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				
			} else {
				Main.login_bool=true;
				Message msg = new Message();
				msg.what = 2;
				msg.obj = userinfo;
				handler.sendMessage(msg);
			}

			} catch (Exception e) {
			Main.login_bool=false;
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
			// Sent on every call whatever the branch, telling the "jason.broadcast.main" listener
			// code "0".
			Intent intent_main = new Intent("jason.broadcast.main");
			 intent_main.putExtra("data", "0");
			 getActivity().sendBroadcast(intent_main);
	}

	/**
	 * Every UI update in this fragment goes through here. dispatchMessage is overridden and calls
	 * super first, then switches on the code; the no-argument Handler binds to the looper of the
	 * thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Posted by the receiver after a login broadcast, so the stored profile is read again.
			case 0:
				try {
					fillUserInfo();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Logged-out layout: shows the login panel and hides the profile text, the info
				// button and the wode_no block.
				view.findViewById(R.id.wodo).setVisibility(View.VISIBLE);
				view.findViewById(R.id.wode_text).setVisibility(View.GONE);
				view.findViewById(R.id.btn_center_infos_more).setVisibility(View.GONE);
				view.findViewById(R.id.wode_no).setVisibility(View.GONE);
				break;
			case 2:
				try {
					view.findViewById(R.id.wodo).setVisibility(View.GONE);
					 view.findViewById(R.id.wode_text).setVisibility(View.VISIBLE);
					 view.findViewById(R.id.btn_center_infos_more).setVisibility(View.VISIBLE);
					 view.findViewById(R.id.wode_no).setVisibility(View.VISIBLE);
					 // Entries used: 1 username, 2 avatar URL, 3 balance, 4 user id, 5 state. With
					 // only 4 entries, for example, the username and balance labels update, then
					 // get(4) throws, the catch prints it, and USERID, the ID label and the
					 // broadcast are all skipped.
					 List<String> userinfo = (List<String>) msg.obj;
					 username.setText("用户名："+userinfo.get(1));
					 balance.setText("夺宝币："+userinfo.get(3));
					 USERID=userinfo.get(4);
					 name=userinfo.get(1);
					 money=userinfo.get(3);
						// UID is not set in this case; the label shows the value from the last
						// login broadcast or server reply.
						mainuserid.setText("夺宝ID："+UID);
					 String img_url=userinfo.get(2);
					 if(img_url!=null){
						 ImageLoader.getInstance().displayImage(img_url,
								 iv_item_center, KeyGuardApplication.OPTIONS_USER);
					 }
					 // Tells the "jason.broadcast.main" listener code "4" and passes the stored
					 // state in the "state" extra.
					 Intent intent_main = new Intent("jason.broadcast.main");
					 intent_main.putExtra("data", "4");
					 intent_main.putExtra("state", userinfo.get(5));
					 getActivity().sendBroadcast(intent_main);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 200:
				try {
					JSONObject jsObj = (JSONObject) msg.obj;
					// 余额
					String balance_str = String
							.valueOf(jsObj.optInt("balance"));
					String score_str = jsObj.optInt("score")+"";
					money= balance_str;
					// 用户名
					name = jsObj.optString("username");
					// 昵称
					nickname = jsObj.optString("nickname");
					UID= jsObj.optInt("uid");
					// 用户头像
					img_url = jsObj.optString("head_picture");
					balance.setText("夺宝币：" + balance_str);
					score.setText("积分: "+score_str);
					// The label is filled from nickname, while the static name keeps the username.
					username.setText("用户名：" + nickname);
					mainuserid.setText("夺宝ID："+UID);
					if (img_url != null) {
						ImageLoader.getInstance().displayImage(img_url,
								 iv_item_center,
								KeyGuardApplication.OPTIONS_USER);
					}
					// Stores the fresh balance string through Helper; mActivity comes from
					// BaseFragment.
					Helper.setUpdate_JB(mActivity, money);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 201:
				try {
					// The URL comes from the receiver's 201 case.
					String imgurl=(String) msg.obj;
	                if (img_url != null) {
						ImageLoader.getInstance().displayImage(imgurl,
								 iv_item_center,
								KeyGuardApplication.OPTIONS_USER);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 202:
				// Server message from a code 1 reply in Updatemoney.
				String text = (String) msg.obj;
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				try {
					 // Logout: clears the shared login flag, shows the login panel, clears the
					 // stored session through Helper and puts back the default avatar.
					 Main.login_bool=false;
					 view.findViewById(R.id.wodo).setVisibility(View.VISIBLE);
					 view.findViewById(R.id.wode_no).setVisibility(View.GONE);
					 Helper.loginOut(getActivity());
					 iv_item_center.setImageBitmap(null);
		 	    	 iv_item_center.setBackgroundResource(R.mipmap.user);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// Posted only by a click on iv_head_exit.
				view.findViewById(R.id.iv_head_exit).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Most entries check Main.login_bool and otherwise show the "log in first" toast; the
		// info, login, customer-service, point exchange and reward entries open without that
		// check.
		switch (v.getId()) {
        case R.id.iv_item_center:
        case R.id.img_touser:
            // Both avatar views share this branch and open the user profile screen.
            if (Main.login_bool) {
                Intent iuserobject = new Intent(getActivity(), UserObject.class);
                startActivity(iuserobject);
            } else {
                Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
            }
            break;
		case R.id.iv_head_exit:
			handler.sendEmptyMessage(6);
			break;
            case R.id.btn_center_infos_more:
                Intent imain = new Intent(mActivity, AboutActivity.class);
                imain.putExtra("exit", "我的");
                startActivity(imain);
                break;
            case  R.id.login_wode:
                Intent logins = new Intent(getActivity(), LoginActivity.class);
                // The login screen gets port "0" and the caller label in its extras.
                logins.putExtra("port", "0");
                logins.putExtra("exit","我的");
                startActivity(logins);
                break;

            case R.id.btn_center_infos_recharge:
                try {
                    if (Main.login_bool) {
                        Intent intent = new Intent(mActivity,RechargeActivity.class);
                        try {
                            intent.putExtra("userid", USERID);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("title", "充值");
                        intent.putExtra("exit", "我的");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_center_kefuzixun://客服资询
                try {
                    Intent intent = new Intent(getActivity(), Web.class);
            			intent.putExtra("url", "http://api.shop-demo.example/consult");
                    intent.putExtra("title", "客服质询");
                    intent.putExtra("exit", "我的");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_center_fankui:
                if (Main.login_bool) {
                    Intent ifeedback = new Intent(getActivity(),
                            FeedbackActivity.class);
                    startActivity(ifeedback);
                } else {
                    Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_center_qiang:
                if (Main.login_bool) {
                    Intent qiang = new Intent(mActivity, RecordsActivity.class);
                    startActivity(qiang);
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } else {
                    Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_center_zhong:
                try {
                    if (Main.login_bool) {
                        Intent zhong = new Intent(getActivity(),ZhongJiangActivity.class);
                        startActivity(zhong);
                        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_center_sandan:
                try {
                    if (Main.login_bool) {
                        Intent sandan = new Intent(getActivity(),ActivityShow.class);
                        // USERID is joined as text, so a null id puts the word "null" into the
                        // URL.
                        sandan.putExtra("show_sharedorder","http://api.shop-demo.example/show_sharedorder?user_id="+USERID+"&");
                        sandan.putExtra("title", "我的");
                        startActivity(sandan);
                        getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } else {
                        Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_center_chong:
                try {
                    if (Main.login_bool) {
                        Intent iwode = new Intent();
                        // MoneyActivity receives the cached static id, avatar, name and balance,
                        // plus the records path.
                        iwode.putExtra("url", "/show_money_records");
                        try {
                            iwode.putExtra("id", USERID);
                            iwode.putExtra("img_url", img_url);
                            iwode.putExtra("name", name);
                            iwode.putExtra("money", money);
                            iwode.putExtra("stu", "0");
                            iwode.setClass(getActivity(), MoneyActivity.class);
                            startActivity(iwode);
                            getActivity().overridePendingTransition(R.anim.zoomin,
                                    R.anim.zoomout);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tv_center_wuliu: //物流设置
                try {
                    if (Main.login_bool) {
                        Intent intent = new Intent();
                        // The logistics screen gets its path and the current USERID.
                        intent.putExtra("url", "/logistics_setting");
                        try {
                            intent.putExtra("id", USERID);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        intent.setClass(getActivity(), WuliuActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoomin,
                                R.anim.zoomout);
                    } else {
                        Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.tv_center_topup: //虚拟充值设置
                if (Main.login_bool) {
                    Intent topup = new Intent(getActivity(), TopUpActivity.class);
                    // TopUpActivity gets only the user id.
                    topup.putExtra("id", USERID);
                    startActivity(topup);
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } else {
                    Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_center_tuiguang: //推广
                if (Main.login_bool) {
                    startAnActivity(Activity_TuiGuang.class, 1);
                } else {
                    Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_center_wuliufafang:
                if (Main.login_bool) {
                    startAnActivity(WuLiuFaFangActivity.class, 1);
                } else {
                    Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.point_exchange:
                // Opens without a login check, unlike the entries above.
                Intent intent1 = new Intent(getActivity(), ZFBDuiHuan.class);
                intent1.putExtra("title", "我的推广");
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.reward:
                Intent intent2 = new Intent(getActivity(), WoDeShouYi.class);
                intent2.putExtra("title", "我的推广");
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
		default:
			break;
		}
	}

	/**
	 * Opens clz from mActivity with the same zoom transition used by the other entries.
	 */
	private void startAnActivity(Class clz, int clzId) {
		Intent intent = new Intent(mActivity, clz);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "data" extra must be a numeric string; it is parsed before any try block, so
			// every sender has to include it.
			int code = Integer.valueOf(intent.getExtras().getString("data"));
			switch (code) {
			case 0:
				try {
                   try {
                       String username = intent.getExtras().getString("username");

                       // A missing "uid" stays null and Integer.valueOf(null) throws
                       // NumberFormatException, which the RuntimeException catch prints; tags,
                       // alias and the profile refresh are then all skipped.
                       String uid = intent.getExtras().getString("uid");
                       if (uid == null) {
                           uid = null;
                       }
                       UID = Integer.valueOf(uid);

                       // The tag set holds just the username; tags are queued before the alias,
                       // and refresh message 0 follows both on handler.
                       Set<String> tags = new LinkedHashSet<String>();
                       tags.add(username);
                       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tags));
                       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, username));
                       Message msg = new Message();
                       msg.what = 0;
                       handler.sendMessage(msg);
                   } catch (NullPointerException e) {
                       e.printStackTrace();
                   }
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Codes 404 and 4 both lead to handler case 4, the logout path.
			case 404:
				handler.sendEmptyMessage(4);
				break;
			case 4:
				Message msg0 = new Message();
				msg0.what = 4;
				handler.sendMessage(msg0);
				break;
			case 201:
				try {
					// The avatar URL is forwarded unchanged under handler code 201.
					String url = intent.getExtras().getString("url");
					Message msg = new Message();
					msg.what = code;
					msg.obj = url;
					handler.sendMessage(msg);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Nulling the field after unregistering makes any later call skip the unregister;
        // registration happened once, in initView.
        if(broadcastReceiver!=null){
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// fillUserInfo sets Main.login_bool, so it must come before this check. onPageStart here
		// pairs with onPageEnd in onPause under the same page name.
		fillUserInfo();
		if (Main.login_bool) {
			Updatemoney();
		}
		MobclickAgent.onPageStart("我的");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}

	@Override
	protected void lazyLoad() {
		// Hook from BaseFragment; it refreshes balance and score from the server only while logged
		// in.
		if (Main.login_bool) {
			Updatemoney();
		}
	}

	@Override
	protected void lazyHidden() {
		// Only asks the VM for garbage collection when BaseFragment reports the page hidden.
		System.gc();
	}
}
