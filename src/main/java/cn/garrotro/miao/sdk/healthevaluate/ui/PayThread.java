/*
 * Background thread that calls PayTask.pay with the order string taken from a "pay" link. pay
 * blocks until the payment flow ends. The raw result is then posted as message what == 1 to the
 * main screen's payHandler, which handles it on the main thread.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class PayThread extends Thread {
    final String payParams;
    final AssessmentWebViewClient owner;

    PayThread(AssessmentWebViewClient owner, String payParams) {
        this.owner = owner;
        this.payParams = payParams;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(owner.activity);
        String result = alipay.pay(payParams);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        owner.activity.payHandler.sendMessage(msg);
    }
}
