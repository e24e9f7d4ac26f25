/*
 * Sends form-encoded HTTP requests to the shop backend (one method does a GET) and returns the
 * response body as a UTF-8 string, or null when anything fails. Each method makes its own
 * DefaultHttpClient, builds name/value pairs, appends the shared device, platform, os, ver and
 * time fields, executes the request, and copies the cookies the client holds into the static
 * cookieStore. It then reads the body, and the POST methods shut the client down in finally. Some
 * methods attach cookieStore before executing, so saved session cookies go out with the request.
 * The others start with the client's own empty store but still save whatever the response sets.
 * The store is only created by the constructor, so an instance must exist before any cookie-copy
 * loop runs. Every error is printed and swallowed.
 */
package com.vellezo.happytao.utils.net;

import android.content.Context;

import com.vellezo.happytao.utils.base64.Base64;
import com.vellezo.happytao.utils.md5.MD5Util;
import com.vellezo.happytao.views.activity.Main;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds no per-instance state: all methods share the two static fields, so every instance sees the
 * same cookies.
 */
public class PostUtils {
	/**
	 * Snapshot of the cookie list from the most recent request by any method. Each call overwrites
	 * it, so it reflects only the last request.
	 */
	public static List<Cookie> cookies = null;
	/**
	 * Shared cookie store that every method copies response cookies into, and that the session
	 * methods hand to their client before executing. It stays null until the first constructor
	 * call.
	 */
	public static PersistentCookieStore cookieStore = null;

	/**
	 * Only the first construction creates the store; later instances keep the existing store, and
	 * the context passed to them is not used.
	 */
	public PostUtils(Context context) {
		super();
		// The null check makes the store a single shared instance, so cookies saved by one
		// instance are visible to requests made through another.
		if (cookieStore == null) {
			cookieStore = new PersistentCookieStore(context);
		}
	}
/**
 * Posts an openid and company with the common fields. The client is not given cookieStore, so no
 * saved cookies are sent, but any the server sets are saved for later session calls.
 */
public static String postOpenid(String openid,String company){
	DefaultHttpClient client = new DefaultHttpClient();
	HttpPost httpPost = new HttpPost("http://api.shop.example/my_oauth");
	HttpResponse response;
	String json = null;
	try {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("openid", openid));	
		nameValuePairs.add(new BasicNameValuePair("company", company));	
		// Main.DEVICE, Main.OS and Main.VER are read at call time, so the values sent are whatever
		// Main holds when the request is built.
		nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));			
		nameValuePairs.add(new BasicNameValuePair("platform","0"));
		nameValuePairs.add(new BasicNameValuePair("os",Main.OS));			
		nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));	
		// Main.TIME + "" turns the stored value into text; it is Main's value, not the current
		// clock, unlike the two shopping methods, which compute seconds themselves.
		nameValuePairs.add(new BasicNameValuePair("time",Main.TIME+""));
		
		// Encodes the pairs as application/x-www-form-urlencoded with UTF-8, so non-ASCII values
		// become percent-encoded UTF-8 bytes and a space becomes "+".
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(entity);
		// Blocking network call; it throws on connection failure, which lands in the catch blocks
		// below and produces a null result.
		response = client.execute(httpPost);
		// After execute, the client's store holds the cookies this response set. Copying them into
		// cookieStore is what lets later methods that attach cookieStore send the same session.
		cookies = client.getCookieStore().getCookies();
		// Runs only when the client holds a cookie, so a null cookieStore fails here only if the
		// server set one. The resulting NullPointerException is caught as a RuntimeException.
		for (Cookie ck : cookies) {
			cookieStore.addCookie(ck);
		}
		HttpEntity httpEntity = response.getEntity();
		// A response without an entity leaves json null, so the caller cannot tell an empty reply
		// from a failure.
		if (httpEntity != null) {
			json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
		}
	} catch (RuntimeException run) {
		// json is assigned only as the final step of the try block, so both catch branches return
		// null.
		System.out.println(run.getMessage());
		return json;
	} catch (Exception e) {
		System.out.println(e.getMessage());
		return json;
	} finally {
		// Runs on every path, including the early returns in the catch blocks, releasing the
		// client's connections after the body has already been read into a String.
		client.getConnectionManager().shutdown();
	}
	return json;
}

/**
 * Registers an OAuth login together with a phone number and verification code, over HTTPS. Like
 * postOpenid, it sends no saved cookies but saves new ones.
 */
public static String postRegister(String openid,String company,String username,String code, String channel,String head_picture,String parent_uid){
	DefaultHttpClient client = new DefaultHttpClient();
	HttpPost httpPost = new HttpPost("https://api.shop.example/register_oauth");
	HttpResponse response;
	String json = null;
	try {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("openid", openid));
		nameValuePairs.add(new BasicNameValuePair("company", company));
		// The server field is "phone", filled from the username argument.
		nameValuePairs.add(new BasicNameValuePair("phone", username));
		nameValuePairs.add(new BasicNameValuePair("auth_code", code));
		nameValuePairs.add(new BasicNameValuePair("parent_uid", parent_uid));
		nameValuePairs.add(new BasicNameValuePair("channel", channel));
		nameValuePairs.add(new BasicNameValuePair("head_picture", head_picture));
		nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
		nameValuePairs.add(new BasicNameValuePair("platform","0"));
		nameValuePairs.add(new BasicNameValuePair("os",Main.OS));
		nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));	
		nameValuePairs.add(new BasicNameValuePair("time",Main.TIME+""));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(entity);
		// The request is executed only after all twelve fields are added; the order of the pairs
		// is the order they appear in the encoded body.
		response = client.execute(httpPost);
		cookies = client.getCookieStore().getCookies();
		for (Cookie ck : cookies) {
			cookieStore.addCookie(ck);
		}
		HttpEntity httpEntity = response.getEntity();
		if (httpEntity != null) {
			json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
		}
	} catch (RuntimeException run) {
		System.out.println(run.getMessage());
		return json;
	} catch (Exception e) {
		System.out.println(e.getMessage());
		return json;
	} finally {
		client.getConnectionManager().shutdown();
	}
	return json;
}

/**
 * Takes no arguments: the URL, including its access_token query value, and all three form fields
 * are fixed literals. The response cookies go into the same shared store as the shop requests.
 */
public static String setWxCustomserviceAdd(){
	DefaultHttpClient client = new DefaultHttpClient();
	// The query string is part of the literal URL, so it travels in the request line while the
	// three fields travel in the body.
	HttpPost httpPost = new HttpPost("https://api.weixin.qq.com/customservice/kfaccount/add?access_token=ACCESS_TOKEN");
	HttpResponse response;
	String json = null;
	try {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("kf_account", "koudai_kf"));
		nameValuePairs.add(new BasicNameValuePair("nickname", "新注册公众号"));
		nameValuePairs.add(new BasicNameValuePair("password", "PASSWORD"));
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,
				HTTP.UTF_8);
		httpPost.setEntity(entity);
		response = client.execute(httpPost);
		// cookieStore must already exist here, as in the other methods, or a returned cookie
		// raises NullPointerException and the result is null.
		cookies = client.getCookieStore().getCookies();
		for (Cookie ck : cookies) {
			cookieStore.addCookie(ck);
		}
		HttpEntity httpEntity = response.getEntity();
		if (httpEntity != null) {
			json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
		}
	} catch (RuntimeException run) {
		System.out.println(run.getMessage());
		return json;
	} catch (Exception e) {
		System.out.println(e.getMessage());
		return json;
	} finally {
		client.getConnectionManager().shutdown();
	}
	return json;
}
	/**
	 * Posts credentials to a path relative to the shop host; this method inserts the "/" itself.
	 * Only the path "register_2" gets a signature field. A null path makes path.equals throw
	 * inside the try, so the result is null and no request is sent.
	 */
	public String post(String mUsername, String mPassword, String channel, String path, String parent_uid) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://api.shop.example/" + path);
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The comparison is exact and case-sensitive; any other path, such as "login", takes
			// the unsigned branch with the same three fields.
			if (path.equals("register_2")) {
				String sign = "";
				MD5Util md5Util = new MD5Util();
				// The signature input is the constant followed directly by username and then
				// password, with no separator, so swapping characters between the two values can
				// give the same input string.
				sign = md5Util.md5Encode("SIGN_SALT" + mUsername + mPassword);
				// Base64 is applied to the bytes of the digest string from md5Encode, not to raw
				// digest bytes; getBytes() uses the platform default charset.
				sign = Base64.encode(sign.getBytes());
				nameValuePairs.add(new BasicNameValuePair("username", mUsername));
				nameValuePairs.add(new BasicNameValuePair("password", mPassword));
				nameValuePairs.add(new BasicNameValuePair("parent_uid", parent_uid));
				nameValuePairs.add(new BasicNameValuePair("sign", sign));
			} else {
				nameValuePairs.add(new BasicNameValuePair("username", mUsername));
				nameValuePairs.add(new BasicNameValuePair("password", mPassword));
				nameValuePairs.add(new BasicNameValuePair("parent_uid", parent_uid));
			}
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));
			// A channel field is added only when channel is non-empty; an empty string omits it,
			// and a null channel throws NullPointerException, which the first handler catches,
			// returning null.
			if (channel.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair("channel", channel));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity ,HTTP.UTF_8);
			}
		} catch (NullPointerException isnull) {
			// This method catches NullPointerException separately, but the handling is the same as
			// for any other exception: print the message and return null.
			System.out.println(isnull.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a user id and number to the phone-recharge endpoint as part of the logged-in session.
	 */
	public String postPhoneNumber(String userid, String number) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://api.shop.example/phone_recharge_setting");
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userid));
			nameValuePairs.add(new BasicNameValuePair("rp", number));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Attaching the shared store makes the client send its saved cookies and record new
			// ones directly into it. The copy loop below therefore re-adds cookies the store
			// already holds.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (NullPointerException isnull) {
			System.out.println(isnull.getMessage());
			return json;
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			// Unlike the other methods, checked exceptions here print a full stack trace instead
			// of only the message.
			e.printStackTrace();
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Sends a shipping address taken from fields by position: 0 recipient, 1 location, 2 address,
	 * 3 phone, 4 tel, 5 alias_name. The array needs at least six entries.
	 */
	public String postWuLiuNumber(String[] fields, String userid) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://api.shop.example/logistics_setting");
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userid));
			// Indexes are read out of order relative to the field names. A five-element array
			// throws ArrayIndexOutOfBoundsException while reading fields[5], before any request is
			// sent, and the method returns null.
			nameValuePairs.add(new BasicNameValuePair("to", fields[0]));
			nameValuePairs.add(new BasicNameValuePair("phone", fields[3]));
			nameValuePairs.add(new BasicNameValuePair("tel", fields[4]));
			nameValuePairs.add(new BasicNameValuePair("alias_name", fields[5]));
			nameValuePairs.add(new BasicNameValuePair("location", fields[1]));
			nameValuePairs.add(new BasicNameValuePair("addr", fields[2]));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Sends the saved session cookies, so the server can identify the user from the
			// session as well as from user_id.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts arbitrary pairs to a caller-supplied URL by zipping the two arrays index by index,
	 * then appends the common fields and sends the session cookies.
	 */
	public String postBillOrder(String[] nameStrings, String[] valuesStrings, String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The loop length comes from valuesStrings, so names {"a","b","c"} with values
			// {"1","2"} send a=1 and b=2 and ignore "c". A names array shorter than the values
			// array throws out of bounds and yields null.
			for (int i = 0; i < valuesStrings.length; i++) {
				nameValuePairs.add(new BasicNameValuePair(nameStrings[i], valuesStrings[i]));
			}
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Caller pairs are added before the common fields, so a caller name such as "time" is
			// sent twice, once from each source.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {

				cookieStore.addCookie(ck);
			}

			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts only the common fields to any URL, relying on the session cookies to carry the user's
	 * identity.
	 */
	public String postUrl(String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// The shared store must be attached before execute for the cookies to be sent; setting
			// it afterwards would affect only later requests on this client.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			// The entity is taken before the cookie copy, but its content is read only after the
			// loop, and the connection stays open until finally.
			HttpEntity httpEntity = response.getEntity();

			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {

				cookieStore.addCookie(ck);
			}

			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Instance variant of registration by username and verification code. It does not attach
	 * cookieStore, and the path is appended with no separator.
	 */
	public String postRegister(String mUsername, String auth_code, String parent_uid, String path) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		// The path must start with "/"; a path "/register" yields the host followed by
		// "/register", while "register" would run into the host name.
		HttpPost httpPost = new HttpPost("https://api.shop.example" + path);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", mUsername));
			nameValuePairs.add(new BasicNameValuePair("auth_code", auth_code));
			nameValuePairs.add(new BasicNameValuePair("parent_uid", parent_uid));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {

				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} else {
				// A missing entity prints a no-response message and returns null, the same result
				// as an exception.
				System.out.println("服务器无响应！");
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a phone number and verification code with the common fields to a path that must begin
	 * with "/". No saved cookies are sent.
	 */
	public String find_Password(String mUsername, String auth_code, String new_password, String path) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://api.shop.example" + path);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The server field is "phone" even though the argument is named mUsername.
			nameValuePairs.add(new BasicNameValuePair("phone", mUsername));
			nameValuePairs.add(new BasicNameValuePair("auth_code", auth_code));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {

				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} else {
				System.out.println("服务器无响应！");
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a user id, verification code and password to a path that must begin with "/". It does
	 * not attach the saved session, so only the form fields identify the user.
	 */
	public String send_Password(String user_id, String password, String auth_code, String path) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://api.shop.example" + path);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			nameValuePairs.add(new BasicNameValuePair("auth_code", auth_code));
			nameValuePairs.add(new BasicNameValuePair("password", password));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Cookies set by this response still go into cookieStore, so a session started here is
			// used by later session calls.
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {

				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} else {
				System.out.println("服务器无响应！");
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a new nickname to the given URL within the logged-in session.
	 */
	public String postUptateUsername(String url, String name) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("nickname", name));

			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Without the saved cookies attached here, the server would get only the nickname and
			// device fields.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Requests a verification code for a username and company at the given URL. It sends no saved
	 * cookies, since this can run before any session exists.
	 */
	public String postAuthCode(String url, String username, String company) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("company", company));
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// Any cookie the server sets here is saved, so a session started while requesting the
			// code is carried into later requests.
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Submits an exchange request built from fields[0] money, fields[1] account and fields[2]
	 * type, within the session. It needs at least three entries.
	 */
	public String postQBDuiHuan(String[] fields) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://api.shop.example/exchange_submit");
		HttpResponse response;
		String json = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The values are sent as given, with no numeric check on money; validation is left to
			// the server.
			nameValuePairs.add(new BasicNameValuePair("money", fields[0]));
			nameValuePairs.add(new BasicNameValuePair("account", fields[1]));
			nameValuePairs.add(new BasicNameValuePair("type", fields[2]));
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));

			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			nameValuePairs.add(new BasicNameValuePair("time", Main.TIME + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			// The exchange is tied to the user only through the saved session cookies.
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a cart as a single "items" field holding the caller's JSON text, to a path the method
	 * joins with "/".
	 */
	public String setPost_Shoppingcart(String path, String mJson) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://api.shop.example/" + path);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The JSON text is form-encoded as one value, so quotes and braces are percent-encoded
			// on the wire.
			nameValuePairs.add(new BasicNameValuePair("items", mJson));
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			// Computes the current time in whole seconds by integer division; for example,
			// 12345678 ms becomes 12345.
			nameValuePairs.add(new BasicNameValuePair("time", System.currentTimeMillis() / 1000 + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Posts a payment request with the cart JSON, the payment type and a caller-supplied time,
	 * within the session.
	 */
	public String setPost_ShoppingPay(String path, String mJson, String play_type, String time) {
		// 建立连接
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://api.shop.example/" + path);
		HttpResponse response;
		String json = null;
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("items", mJson));
			nameValuePairs.add(new BasicNameValuePair("play_type", play_type));
			// "ctime" is the caller's value, sent separately from the "time" field, which the
			// method computes from the device clock.
			nameValuePairs.add(new BasicNameValuePair("ctime", time));
			nameValuePairs.add(new BasicNameValuePair("device", Main.DEVICE));
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			nameValuePairs.add(new BasicNameValuePair("os", Main.OS));
			nameValuePairs.add(new BasicNameValuePair("ver", Main.VER));
			// Truncates milliseconds to seconds, the same as in setPost_Shoppingcart.
			nameValuePairs.add(new BasicNameValuePair("time", System.currentTimeMillis() / 1000 + ""));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			client.setCookieStore(cookieStore);
			response = client.execute(httpPost);
			cookies = client.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				json = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			}
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
			return json;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return json;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Performs a GET with the session cookies and returns the body only for status 200. Every
	 * other status returns null, and although checked exceptions are declared, every Exception is
	 * caught inside.
	 */
	public String doGet(Context context, String url) throws ClientProtocolException, IOException {
		String result = null;
		try {
			HttpGet myGet = new HttpGet(url);
			// Both timeouts set below are 180000 ms, three minutes each, so a stalled server can
			// block the caller for up to three minutes while connecting and again between reads.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// DefaultHttpClient 设置超时参数，连接超时和读取超时
			// 请求超时
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 180000);
			// 读取超时
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 180000);
			// Sends and updates the shared session cookies just as the session POST methods do.
			httpClient.setCookieStore(cookieStore);
			HttpResponse httpResponse = httpClient.execute(myGet);
			// Cookies are copied before the status check, so even a non-200 response can update
			// the session.
			cookies = httpClient.getCookieStore().getCookies();
			for (Cookie ck : cookies) {
				cookieStore.addCookie(ck);
			}
			// Any status other than 200, including redirects the client does not follow and 204,
			// leaves result null without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			}
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		} catch (NullPointerException isnull) {
			System.out.println(isnull.getMessage());
		} catch (RuntimeException run) {
			System.out.println(run.getMessage());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// result is still null on every failure path, because each catch only prints the message.
		return result;
	}
}
