// Stand-in for the WeChat sign-in service's callback activity: a plain activity, no sign-in.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
