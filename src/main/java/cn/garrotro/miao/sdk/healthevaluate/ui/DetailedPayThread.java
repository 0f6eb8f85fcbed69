/*
 * Runs the blocking PayTask payment off the main thread with the detail screen's payParams. It
 * then hands the result string to that screen's payHandler as a message with what set to 1.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class DetailedPayThread extends Thread {
    final HealthassessmentDetailedActivity activity;

    DetailedPayThread(HealthassessmentDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String result = new PayTask(activity).pay(activity.payParams);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        activity.payHandler.sendMessage(msg);
    }
}
