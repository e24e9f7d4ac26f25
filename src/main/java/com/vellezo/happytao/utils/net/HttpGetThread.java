/*
 * Runnable that starts one asynchronous GET for the given URL and reports the result to a Handler
 * as a Message. A 200 reply sends GET_NET_SUCCEED with the body text in obj. A transport or HTTP
 * error sends an empty GET_NET_FAILED message. run() only starts the request; the reply arrives
 * later through the response handler.
 */
package com.vellezo.happytao.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellezo.happytao.utils.ConstantValues;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

public class HttpGetThread implements Runnable {

	private Handler handler;

	private String url;
	private Context mContext;

	/**
	 * 执行GET请求，结果通过handler发送，用于更新UI
	 */
	public HttpGetThread(Handler handler, String url, Context context) {
		this.handler = handler;
		this.url = url;
		this.mContext = context;

	}

	@Override
	public void run() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Cookies held by the library's persistent store for this context are sent with the
		// request and updated from its reply.
		com.loopj.android.http.PersistentCookieStore cookieStore = new com.loopj.android.http.PersistentCookieStore(mContext);
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 produces a message; any other success code sends the handler no
				// reply.
				switch (statusCode) {
				case HttpStatus.SC_OK:
					Message msg = handler.obtainMessage();
					try {
						// Decodes with the platform default charset.
						String responseText = new String(responseBody);
						// 1001：成功，obj为响应文本；1000：失败
						msg.what = ConstantValues.GET_NET_SUCCEED;
						msg.obj = responseText;
					} catch (RuntimeException e) {
						msg.what = ConstantValues.GET_NET_FAILED;
					} catch (Exception e) {
						msg.what = ConstantValues.GET_NET_FAILED;
					}
					handler.sendMessage(msg);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				handler.sendEmptyMessage(ConstantValues.GET_NET_FAILED);
			}

		});
	}
}
