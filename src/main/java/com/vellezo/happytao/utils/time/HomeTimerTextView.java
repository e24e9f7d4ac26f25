/*
 * Shows a minutes:seconds.hundredths countdown by reposting itself on the view's message queue.
 * setTimes takes minutes from time[0] and seconds from time[1]. beginRun sets run and calls run
 * directly. Each pass with run set calls ComputeTime and shows the three fields. The first pass
 * after run is cleared shows the done text and broadcasts action with code under key, and that
 * pass does not repost.
 */
package com.vellezo.happytao.utils.time;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

public class HomeTimerTextView extends TextView implements Runnable {

    private long hundredths = 99;
    private boolean run = false;
    private long mmin;
    private long msecond;
    private Context context;
    private String action;
    private String code;
    private String key;
    private String points;
    private String seconds;
    private String hundredthsText;

    public HomeTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTimes(long[] time, String action, String code, String key) {
        this.action = action;
        this.code = code;
        this.key = key;
        this.mmin = time[0];
        this.msecond = time[1];
    }

    /**
     * Decrements hundredths before formatting each field to two digits, so 7 minutes shows as
     * "07". When all three fields are zero it clears run, and the next posted pass ends the
     * countdown. A hundredths value below zero borrows one second and resets to 99.
     */
    private void ComputeTime() {
        hundredths--;
        if (mmin < 10) {
            points = "0" + mmin;
        } else {
            points = String.valueOf(mmin);
        }
        if (hundredths < 10) {
            hundredthsText = "0" + hundredths;
        } else {
            hundredthsText = String.valueOf(hundredths);
        }
        if (msecond < 10) {
            seconds = "0" + msecond;
        } else {
            seconds = String.valueOf(msecond);
        }
        if (msecond == 0 && mmin == 0 && hundredths == 0) {
            run = false;
        }
        if (hundredths < 0) {
            hundredths = 99;
            msecond--;

            if (msecond < 0) {
                msecond = 59;
                mmin--;

                // Minutes below zero wrap to 59; the all-zero test above is the only place
                // ComputeTime clears run.
                if (mmin < 0) {

                    mmin = 59;

                }
            }
        }

    }

    public boolean isRun() {
        return run;
    }

    public void beginRun() {
        run = true;
        HomeTimerTextView.this.run();
    }

    /**
     * The callback already posted stays queued, so its next pass takes the else branch and still
     * broadcasts.
     */
    public void stopRun() {
        run = false;
    }

    @Override
    public void run() {
        if (run) {
            ComputeTime();
            String strTime = points + ":" + seconds + "." + hundredthsText;
            setText(strTime);
            // Reposts every 10 ms and counts one hundredth per run.
            postDelayed(HomeTimerTextView.this, 10);
        } else {
            setText("即将揭晓");
            HomeTimerTextView.this.removeCallbacks(HomeTimerTextView.this);
            Intent intent = new Intent(action);
            intent.putExtra(key, code);
            context.sendBroadcast(intent);
        }
    }


}
