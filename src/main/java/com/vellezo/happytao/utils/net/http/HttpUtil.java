/*
 * Sends HTTP requests and turns their JSON replies into HttpResponseBean objects. Requests go one
 * of two ways. The first is one lazily built Apache DefaultHttpClient, as a GET whose query string
 * comes from an HttpRequestBean or as a form POST. The second is xUtils, as a POST carrying the
 * bean as encrypted JSON. asynCall and asynCallByTask run getResponseBean off the calling thread;
 * it calls getResponseBody, which reads the local database cache when offline and otherwise makes
 * the live request and saves its body under a key of URL plus query string. All static state
 * (client, cookie store, xUtils instance, single-thread pool) is shared by every caller, and
 * closeConnections drops the client and pool so the next call rebuilds them.
 */
package com.vellezo.happytao.utils.net.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.utils.DesUtil;
import com.vellezo.happytao.utils.db.DBManger;
import com.vellezo.happytao.utils.db.NetWorkEntrity;
import com.vellezo.happytao.utils.net.PersistentCookieStore;
import com.vellezo.happytao.utils.net.PostUtils;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HttpUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * Shared by getInstance and xUtilPost. Whichever runs first creates it, so the SSL, retry and
	 * cache settings exist only when xUtilPost did.
	 */
	private static HttpUtils httpUtils;
	/**
	 * Built on the first getHttpClient call and reset to null by closeConnections.
	 */
	private static DefaultHttpClient httpclient;
	/**
	 * One worker thread, so asynCall requests run one at a time in submission order.
	 */
	public static ExecutorService pool = Executors.newSingleThreadExecutor();

	/**
	 * Created from the context of the first getHttpClient call; later contexts are ignored.
	 */
	public static PersistentCookieStore cookieStore = null;

	public static List<Cookie> cookies = null;

	public static final int CONNECT_TIMEOUT = 15000;
	public static final int WAIT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 15000;

	public static final int MAX_TOTAL_CONNECTIONS = 500;
	public static final int MAX_ROUTE_CONNECTIONS = 50;

	/**
	 * Values for HttpRequestBean.httpMethod; getResponseBody sends any other value as POST.
	 */
	public final static int POST = 0;
	public final static int GET = 1;

    /**
     * Lazily creates the shared xUtils client with 10 request threads and UTF-8 response text.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
            httpUtils.configRequestThreadPoolSize(10);
            httpUtils.configResponseTextCharset(CHARSET);
        }
        return httpUtils;
    }

	/**
	 * Returns the shared client, building it on first use; the context matters only while
	 * cookieStore is still null. The client's cookie store is fixed at creation:
	 * PostUtils.cookieStore if that is set at that moment, otherwise this class's persistent
	 * store.
	 */
	public static DefaultHttpClient getHttpClient(Context context) {
		if (cookieStore == null) {
			cookieStore = new PersistentCookieStore(context);

		}
		if (httpclient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置整个连接池最大连接数
			ConnManagerParams.setMaxTotalConnections(params,
					MAX_TOTAL_CONNECTIONS);
			// 从连接池获得连接的超时时间

			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			// 对每个主机设置最大的并发连接数
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
					MAX_ROUTE_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			// 请求超时
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);

			// 设置HttpProtocolVersion
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// Sends Expect: 100-continue so the server can refuse a request body before it is
			// uploaded.
			HttpProtocolParams.setUseExpectContinue(params, true);
			// These settings replace the earlier ones. The pool wait becomes 1000 ms and the
			// connect and read timeouts come from IConstant, so the 15000 ms values set above are
			// overwritten.
			ConnManagerParams.setTimeout(params, 1000);
			HttpConnectionParams.setConnectionTimeout(params, IConstant.CONNECTIONTIMEOUT);
			HttpConnectionParams.setSoTimeout(params, IConstant.REQUESTTIMEOUT);
			SchemeRegistry schReg = new SchemeRegistry();
			// Plain sockets on port 80 for http and the default SSL factory on port 443 for https.
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe manager, so the pool thread and other callers can share this one
			// client.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			httpclient = new DefaultHttpClient(conMgr, params);
			// Copies whatever cookies the new client's default store holds into cookieStore before
			// that store is replaced below.
			cookies = httpclient.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				cookieStore.addCookie(cookie);
			}
			if (PostUtils.cookieStore != null) {
				httpclient.setCookieStore(PostUtils.cookieStore);
			} else {
				httpclient.setCookieStore(cookieStore);
			}
		}

		return httpclient;

	}

	/**
	 * @param context
	 *            当前activity
	 * @param httpRequestBean
	 *            请求参数
	 * @param url
	 *            请求地址
	 * @return
	 * @throws Exception
	 */
	public static String get(Context context, HttpRequestBean httpRequestBean,
			String url) throws Exception {
		// Builds url plus the query string from getParamsStrBuilder, runs the GET synchronously on
		// the calling thread and returns the body text.
		StringBuilder sb = new StringBuilder(url);
		String phoneParam = getAppCachePhoneParam(context);
		sb.append(getParamsStrBuilder(httpRequestBean, phoneParam));
		HttpGet httget = new HttpGet(sb.toString());
		DefaultHttpClient httpclient = getHttpClient(context);
		String s = "";
		if (httpclient == null) {
			return s;
		}
		HttpResponse response = httpclient.execute(httget);
		HttpEntity entity = response.getEntity();
		EntityUtils.getContentCharSet(entity);
		// Decodes using the charset named in the response's Content-Type when one is present.
		s = EntityUtils.toString(entity);
		return s;
	}

	/**
	 * @param context
	 * @return
	 */
	private static String getAppCachePhoneParam(Context context) {
		// Only an Activity context yields the phone parameter, read from the KeyGuardApplication
		// cache; any other context, or null, gives the empty string. The application object must
		// be a KeyGuardApplication or the cast throws.
		String phoneParam = "";
		if (context instanceof android.app.Activity) {
			Activity activity = (Activity) context;
			KeyGuardApplication application = (KeyGuardApplication) activity
					.getApplication();
			phoneParam = application.appCacheInfo.phoneParam;
		}
		return phoneParam;
	}

	/**
	 * @param httpRequestBean
	 * @param phoneParam
	 * @return
	 */
	private static StringBuilder getParamsStrBuilder(
			HttpRequestBean httpRequestBean, String phoneParam) {
		// Always starts with "?" and writes each entry as key=value& in the map's iteration order,
		// encoding only the value. With withPhoneParams, the phone parameter fills the slot after
		// the last &; otherwise that & is removed. Example: {a=1, b=x y} with phoneParam "p=2"
		// gives "?a=1&b=x%20y&p=2", and without it "?a=1&b=x%20y". A null bean gives just "?", and
		// an empty phoneParam leaves the trailing &.
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		if (httpRequestBean != null && httpRequestBean.getParamList() != null
				&& !httpRequestBean.getParamList().isEmpty()) {
			for (Map.Entry<String, String> params : httpRequestBean.getParamList()
					.entrySet()) {
				sb.append(params.getKey());
				sb.append("=");
				sb.append(Uri.encode(params.getValue()));
				sb.append("&");
			}
		}
		if (httpRequestBean != null && httpRequestBean.isWithPhoneParams()) {
			sb.append(phoneParam);
		} else {
			int lastAmpIndex = sb.lastIndexOf("&");
			if (lastAmpIndex >= 0) {
				sb = sb.deleteCharAt(lastAmpIndex);
			}
		}
		return sb;
	}

	public static String post(Context context,
			HttpRequestBean httpRequestBean, String url) throws Exception {
		// Form-encodes the bean's parameters as UTF-8 and runs the POST synchronously; unlike get,
		// no phone parameter is added. A non-null bean needs a non-null paramList, and a null bean
		// sends one empty pair, making the body "=".
		HttpPost httpost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (httpRequestBean != null) {
			for (Map.Entry<String, String> params : httpRequestBean.getParamList()
					.entrySet()) {
				nvps.add(new BasicNameValuePair(params.getKey(), params
						.getValue()));
			}
		} else {
			nvps.add(new BasicNameValuePair("", ""));
		}

		httpost.setEntity(new UrlEncodedFormEntity(nvps, CHARSET));
		HttpResponse response = getHttpClient(context).execute(httpost);
		HttpEntity entity = response.getEntity();
		EntityUtils.getContentCharSet(entity);
		return EntityUtils.toString(entity);
	}

	/**
	 * xutil框架post方法
	 *
	 * @param context
	 * @param httpRequestBean
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static String xUtilPost(Context context,
			HttpRequestBean httpRequestBean, String url) throws Exception {
		// Serializes the bean to JSON, encrypts it with DesUtil.encryptData2 and sends it as the
		// jsonData parameter. RequestParams puts that parameter in the URL's query string even for
		// this POST. A null bean sends an empty jsonData.
		RequestParams params = new RequestParams();
		if (httpRequestBean != null) {
			String jsonData = httpRequestBean.toJson();

			jsonData = DesUtil.encryptData2(jsonData);
			params.addQueryStringParameter("jsonData", jsonData);
		} else {
			params.addQueryStringParameter("jsonData", "");
		}
		// Creates the shared instance here when getInstance has not, adding the app's SSL factory,
		// retries and a response cache.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(IConstant.CONNECTIONTIMEOUT);
			httpUtils.configRequestThreadPoolSize(10);
			httpUtils.configResponseTextCharset(CHARSET);
			SSLSocketFactory sslSocketFactory = MySSLSocketFactory
					.getSSLSocketFactory(context);
			httpUtils.configSSLSocketFactory(sslSocketFactory);
			// 尝试 2 次
			httpUtils.configRequestRetryCount(2);
			// 设置缓存区容量
			httpUtils.configHttpCacheSize(60);
			// 设置过期时间
			httpUtils.configCurrentHttpCacheExpiry(8 * 1000);

		}
		// sendSync blocks until the reply arrives, so this must run off the UI thread.
		ResponseStream rs = httpUtils.sendSync(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url,
				params);
		return readToString(rs.getBaseStream());
	}

	/**
	 * 把流读取为字符串
	 *
	 * @param ins
	 * @return
	 * @throws IOException
	 */
	private static String readToString(InputStream ins) throws IOException {
		// Copies the stream to EOF in 8 KB chunks and decodes the bytes with the platform default
		// charset.
		ByteArrayOutputStream bous = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 8];
		int len = -1;
		while ((len = ins.read(buf)) != -1) {
			bous.write(buf, 0, len);
			bous.flush();
		}
		bous.close();
		return new String(bous.toByteArray());
	}

	/**
	 * 保存到本地
	 *
	 * @param context
	 * @param dbUrl
	 * @param body
	 * @throws DbException
	 */
	private static void saveToDB(Context context, String dbUrl, String body, String funtionCode)
			throws DbException {
		// Stores the body under dbUrl, the same key getResponseBody later uses for offline reads.
		NetWorkEntrity entrity = new NetWorkEntrity();
		entrity.setDataJson(body);
		entrity.setUrl(dbUrl);
		DBManger.getInstance(context).saveOrUpdate(entrity,funtionCode);
	}

	/**
	 * 异步方式回调，可以指定泛型T
	 */
	public static <T> void asynCall(final Context context,
			final HttpBean<T> httpBean, final String url) {
		// responseClass is read on the caller's thread; the request and httpBean.callBack then run
		// on the pool thread, so a callBack that touches views has to post to the UI thread
		// itself. A pool cleared by closeConnections is recreated here.
		final Type responseClass = httpBean.getResponseClass();
		if (pool == null) {
			pool = Executors.newSingleThreadExecutor();
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponseBean<T> respnseBean = getResponseBean(context,
						httpBean, url, responseClass);
				httpBean.callBack(respnseBean);
			}
		});

	}

	/**
	 * 异步方式回调，可以指定泛型T 使用AsyncTask方式执行请求
	 */
	public static <T> void asynCallByTask(final Context context,
			final HttpBean<T> httpBean, final String url, final MyAsynTask.PostUI<T> postUI) {
		// Same request path as asynCall, but run by a MyAsynTask whose background step returns the
		// result of getResponseBean; executeOnThread starts it.
		final Type responseClass = httpBean.getResponseClass();
		MyAsynTask<T> task = new MyAsynTask<T>(postUI) {
			@Override
			protected HttpResponseBean<T> doBackGroundexcute() {
				return getResponseBean(context,
						httpBean, url, responseClass);
			}
		};

		task.executeOnThread();

	}

    /**
     * 获取从服务器得到的响应对象
     *
     * @param context
     * @param httpBean
     * @param url
     * @param responseClass
     * @return
     */
    private static <T> HttpResponseBean<T> getResponseBean(
            Context context, HttpBean<T> httpBean, String url, Type responseClass) {
        // Never returns null: every failure yields a bean with code 1. A network or JSON error
        // gives the busy message. A reply whose msg is an empty array, or that parses to null,
        // gives the parse-failure message. Example: {"code":0,"msg":[],"data":{}} makes
        // optString("msg") return "[]" and stops before parsing.
        HttpResponseBean<T> responseBean = null;
        HttpRequestBean httpRequestBean = httpBean.getHttpRequestBean();
        String body;
        try {
            body = getResponseBody(context, url, httpRequestBean);
            String serverMsg = new JSONObject(body).optString("msg");
            if (serverMsg.equals("[]")) {
                responseBean = new HttpResponseBean<T>();
                responseBean.setCode(1);
                responseBean.setErrMsg("数据解析失败");
            } else {
                try {
                    // T is a type variable here, so fastjson cannot resolve it and leaves data and
                    // msg as generic JSONObject, JSONArray or plain values. setResponseData and
                    // setResponseMsg then convert them with responseClass.
                    TypeReference<HttpResponseBean<T>> type = new TypeReference<HttpResponseBean<T>>() {
                    };
                    responseBean = JSON.parseObject(body, type);
                    System.err.println("responseBean:" + responseBean);
                    if (null != responseBean) {
                        T data = responseBean.getData();
                        if (data != null) {
                            setResponseData(responseClass, responseBean, data);
                        }
                        T msg = responseBean.getMsg();
                        if (msg != null) {
                            setResponseMsg(responseClass, responseBean, msg);
                        }
                    } else {
                        System.err.println("response is null ---------------------------------");
                        responseBean = new HttpResponseBean<T>();
                        responseBean.setCode(1);
                        responseBean.setErrMsg("数据解析失败");
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    System.err.println("response is null ---------------------------------");
                    responseBean = new HttpResponseBean<T>();
                    responseBean.setCode(1);
                    responseBean.setErrMsg("数据解析失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("response is null ----exception-----------------------------");
            responseBean = new HttpResponseBean<T>();
            responseBean.setCode(1);
            responseBean.setErrMsg("网络忙，请稍候再试。");
        }
        return responseBean;
    }

    /**
     * 设置data的值
     *
     * @param responseClass
     * @param responseBean
     * @param data
     */
    @SuppressWarnings("unchecked")
    private static <T> void setResponseData(Type responseClass,
                                            HttpResponseBean<T> responseBean, T data) {
        // An object or array is re-serialized and parsed as responseClass. For example, a data
        // array with responseClass List<Item> becomes a List<Item>. Strings and numbers are kept
        // as they are.
        if (data != null) {
            if (data instanceof com.alibaba.fastjson.JSONObject) {
                com.alibaba.fastjson.JSONObject jObject = (com.alibaba.fastjson.JSONObject) data;
                T javaObject = JSON.parseObject(jObject.toJSONString(),
                        responseClass);
                responseBean.setData(javaObject);
            } else if (data instanceof JSONArray) {
                JSONArray jObjectArray = (JSONArray) data;
                T jObject = (T) JSON.parseObject(jObjectArray.toJSONString(),
                        responseClass);
                responseBean.setData(jObject);
            } else if (data instanceof JSONStringer) {
                String msg = (String) data;
                responseBean.setErrMsg(msg);
            } else {
                responseBean.setData(data);
            }
        }
    }

    /**
     * 设置MSG 属性
     *
     * @param responseClass
     * @param responseBean
     * @param data
     */
    @SuppressWarnings("unchecked")
    private static <T> void setResponseMsg(Type responseClass,
                                           HttpResponseBean<T> responseBean, T data) {
        // Applies the same conversion to msg, parsed with the same responseClass as data.
        if (data != null) {
            if (data instanceof com.alibaba.fastjson.JSONObject) {
                com.alibaba.fastjson.JSONObject jObject = (com.alibaba.fastjson.JSONObject) data;
                T javaObject = JSON.parseObject(jObject.toJSONString(),
                        responseClass);
                responseBean.setMsg(javaObject);
            } else if (data instanceof JSONArray) {
                JSONArray jObjectArray = (JSONArray) data;
                T jObject = (T) JSON.parseObject(jObjectArray.toJSONString(),
                        responseClass);
                responseBean.setMsg(jObject);
            } else if (data instanceof JSONStringer) {
                String msg = (String) data;
                responseBean.setErrMsg(msg);
            } else {
                responseBean.setMsg(data);
            }
        }
    }

    /**
     * 获取得到的数据，无网络时从本地缓存读取
     *
     * @param context
     * @param url
     * @param httpRequestBean
     * @return
     */
    private static String getResponseBody(Context context, String url, HttpRequestBean httpRequestBean) throws Exception {
        String body;
        if (context == null) {
            body = post(null, httpRequestBean, url);
        } else {
            StringBuilder dbUrlSb = new StringBuilder(url);
            dbUrlSb.append(getParamsStrBuilder(httpRequestBean, getAppCachePhoneParam(context)));
            boolean isNetworkConnected = isNetworkConnected(context);

            if (!isNetworkConnected) {
                body = DBManger.getInstance(context).findDataByUrl(dbUrlSb.toString())
                        .getDataJson();
            } else {
                if (httpRequestBean == null) {
                    body = post(context, null, url);
                } else {
                    if (httpRequestBean.getHttpMethod() == POST) {
                        body = post(context, httpRequestBean, url);
                    } else if (GET == httpRequestBean.getHttpMethod()) {
                        body = get(context, httpRequestBean, url);
                    } else {
                        body = post(context, httpRequestBean, url);
                    }
                    // A failed cache write is ignored so it cannot turn a good response into an
                    // error.
                    try {
                        saveToDB(context, dbUrlSb.toString(), body, "");
                    } catch (Exception e) {
                    }

                }

            }

        }
        return body;
    }

    /**
     * Closes expired connections and drops the client so getHttpClient builds a new one;
     * cookieStore is kept. Dropping pool does not stop tasks already queued on the old executor;
     * the next asynCall creates a new one.
     */
    public static void closeConnections() {
        if (httpclient != null) {
            httpclient.getConnectionManager().closeExpiredConnections();
            httpclient = null;
        }
        if (pool != null) {
            pool = null;
        }
    }

    // 获取文件内容(Assets)
	public static String getFromAsset(Context context, String fileName) {
		// Sizes the buffer from available() and fills it with one read, then decodes as UTF-8; any
		// failure returns the empty string.
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			// 以utf-8编码输出
			result = EncodingUtils.getString(buffer, CHARSET);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * 判断网络是否连接
     *
     * @param context 上下文参数，为空时返回false
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise returns
        // whether the active network is available. Needs the ACCESS_NETWORK_STATE permission.
        if (null != context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();

            }
        }
        return false;
    }

    /**
     * Maps a Type to its Class: a Class as is, a ParameterizedType to its raw type (List<String>
     * gives List.class), and anything else, such as a type variable or wildcard, to null.
     */
    public static Class<?> getClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();

            if (type instanceof Class)

                return (Class<?>) type;

            else

                return getClass(type);

        } else {
            return null;
        }

    }
}
