/*
 * Shows a countdown in a TextView, driven by a CountDownTimer that ticks every 10 ms and tied to
 * the view's window attachment. setId and setTimes store the bean, the position, the broadcast
 * action, the code and the key, and build the timer. beginRun marks the countdown as running and
 * starts the timer only if the view is attached; onAttachedToWindow starts a pending one. Each
 * tick shows the remaining time as mm:ss.SSS. On finish the view shows its done text and, unless
 * stopRun ran, broadcasts the action with the id, the position and the code.
 */
package com.vellezo.happytao.utils.time;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellezo.happytao.model.bean.TaRen_DuoBao;

import java.text.SimpleDateFormat;

public class OthersTimerTextView extends TextView {

    private long mms = 99;
    private boolean run = false;
    private Context context;
    private long countTime;
    private long mmin;
    private long msecond;
    private String ms;
    private String id;
    private String action;
    private String code;
    private String key;
    private String points;
    private String seconds;
    /**
     * Cleared by setTimes and beginRun and set by stopRun; onFinish broadcasts only while this is
     * false.
     */
    private boolean isSend = false;
    private TimesCallBack timesCallBack;
    private int position;
    private MyCout timer;
    private TaRen_DuoBao bean;

    public OthersTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTimesCallBack(TimesCallBack timesCallBack) {
        this.timesCallBack = timesCallBack;
    }

    public void setId(TaRen_DuoBao bean, int position) {
        this.id = bean.getId();
        this.position = position;
        this.bean = bean;
    }

    public void setTimes(long times, String action, String code, String key) {
        this.action = action;
        this.code = code;
        this.key = key;
        isSend = false;
        countTime = times;
        if (timer == null) {
            // Made only when no timer exists, so setTimes again before stopRun keeps the earlier
            // duration.
            timer = new MyCout(countTime, 10);
        }
    }

    public boolean isRun() {
        return run;
    }

    /**
     * Needs setTimes first, because timer is null before it and after stopRun. A view that is not
     * attached yet (or only measured by the list) starts counting once it is attached.
     */
    public void beginRun() {
        run = true;
        isSend = false;
        if (getWindowToken() != null) {
            timer.start();
        }
    }

    public void stopRun() {
        run = false;
        isSend = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public static String get_date_str(String format_str, long time) {
        SimpleDateFormat format = new SimpleDateFormat(format_str);
        // format reads the long as epoch milliseconds; in a whole-hour zone offset, 65432 gives
        // 01:05.432.
        return format.format(time);
    }

    class MyCout extends CountDownTimer {

        public MyCout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countTime = millisUntilFinished;
            String content = get_date_str("mm:ss.SSS", millisUntilFinished);
            // Once the minutes field reads 59, the countdown stops at once: "59" goes out under
            // key in place of code, and stopRun marks the broadcast as sent.
            if (content.startsWith("59")) {
                cancel();
                Intent intent = new Intent(action);
                intent.putExtra("id", id);
                intent.putExtra("position", position);
                intent.putExtra(key, "59");
                context.sendBroadcast(intent);
                stopRun();
            } else {
                // Runs on every tick, about every 10 ms, before the text changes.
                if (timesCallBack != null) {
                    timesCallBack.timeCallBack(bean, position);
                }
                setText(content);
            }
        }

        @Override
        public void onFinish() {
            setText("即将揭晓");
            if (!isSend) {
                Intent intent = new Intent(action);
                intent.putExtra("id", id);
                intent.putExtra("position", position);
                intent.putExtra(key, code);
                context.sendBroadcast(intent);
            }
            stopRun();
        }
    }

    public interface TimesCallBack {
        void timeCallBack(TaRen_DuoBao bean, int position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a timer that beginRun left pending is started here. After a detach, stopRun has
        // cleared both run and timer, so the row needs setTimes and beginRun again. start counts
        // the full duration from now.
        if (run && timer != null) {
            timer.start();
        }
    }

    /**
     * A detached view's countdown ends here, with no broadcast; the adapter starts it again when it
     * binds the row.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopRun();
        super.onDetachedFromWindow();
    }
}
