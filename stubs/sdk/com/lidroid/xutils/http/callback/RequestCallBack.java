// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: HttpUtils answers it on the main
// thread with the body text (or the downloaded File) or the failure.
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable error, String msg);
}
