// Stand-in for the WeChat pay service's callback activity: a plain activity, no payment.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
