/*
 * Main-thread handler for payment results on the detail screen. On success it loads successUrl in
 * this same web view instead of opening another screen. "8000" only shows a toast, and any other
 * status loads failUrl.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.os.Handler;
import android.os.Message;

import cn.garrotro.miao.sdk.healthevaluate.bean.PayResult;
import cn.garrotro.miao.sdk.healthevaluate.device.ToastUtil;

class DetailedPayHandler extends Handler {
    final HealthassessmentDetailedActivity activity;

    DetailedPayHandler(HealthassessmentDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 1 carries a payment result, and every other message is ignored.
        switch (msg.what) {
            case 1: {
                // msg.obj must be the raw result string, since a different object type would fail
                // the cast.
                PayResult payResult = new PayResult((String) msg.obj);

                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                if (resultStatus.equals("9000")) {
                    activity.webView.loadUrl(activity.successUrl);
                    ToastUtil.showToast("支付成功");

                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果确认中
                    if (resultStatus.equals("8000")) {
                        ToastUtil.showToast("支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        activity.webView.loadUrl(activity.failUrl);
                        ToastUtil.showToast("支付失败");
                    }
                }

                break;
            }
            default:
                break;
        }
    }
}
