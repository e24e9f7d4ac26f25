/*
 * Runs one request in the background and hands its outcome to a PostUI callback. A subclass
 * supplies doBackGroundexcute, and executeOnThread runs it on HttpUtil.pool, creating a
 * single-thread executor there when the field is null. The response is then posted through the
 * shared SinglerHandler. On that handler's thread it becomes a ResponseResult sent to
 * onSuccessPostUI or onFailPostUI.
 */
package com.vellezo.happytao.model.utils;

import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.utils.net.http.HttpResponseBean;
import com.vellezo.happytao.utils.net.http.HttpUtil;

import java.util.concurrent.Executors;

public abstract class MyAsynTask<T> {


    /**
     * Set to null after the first delivery, so a task reports at most one result even if
     * executeOnThread runs again.
     */
    private PostUI<T> postUI;

    public MyAsynTask(PostUI<T> postUI) {
        this.postUI = postUI;
    }

    // 在线程池中执行请求，结果通过 handler 回调
    public void executeOnThread() {
        Runnable run = new Runnable() {
            public void run() {
                // Runs on the pool thread, at background priority. The response is read only inside
                // the posted runnable.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                final HttpResponseBean<T> responseBean = doBackGroundexcute();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ResponseResult<T> result = new ResponseResult<T>();
                        if (postUI != null) {
                            if (responseBean != null) {

                                // Only code 0 is success; any other code, 1 included, reaches
                                // onFailPostUI with the response's error text.
                                if (responseBean.getCode() == 0) {
                                    result.status = BaseService.HTTP_SUCCESS;

                                    if (responseBean.getData() != null)
                                        result.result = responseBean.getData();
                                    if (responseBean.getMsg()!= null)
                                        result.result = responseBean.getMsg();
                                    postUI.onSuccessPostUI(result);
                                } else if (responseBean.getCode() == 1) {
                                    postUI.onFailPostUI(responseBean.getErrMsg());
                                } else {
                                    postUI.onFailPostUI(responseBean.getErrMsg());
                                }
                            }
                            else {
                                // A null response is reported as a failure with a fixed message.
                                postUI.onFailPostUI("load fail");
                            }

                            postUI = null;

                        }
                    }
                }, 0);
            }
        };

        // The executor lives in a static field, so every task submitted here shares it.
        if (HttpUtil.pool == null)
            HttpUtil.pool = Executors.newSingleThreadExecutor();
        HttpUtil.pool.execute(run);

    }

    private static SinglerHandler handler = SinglerHandler.getInstance();

    protected abstract HttpResponseBean<T> doBackGroundexcute();

    public interface PostUI<T> {

        public void onSuccessPostUI(ResponseResult<T> result);

        public void onFailPostUI(String errorMsg);
    }

}
