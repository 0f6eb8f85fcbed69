package cn.garrotro.miao.sdk.healthevaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.app;
import static testsupport.TestSupport.initAndLogin;
import static testsupport.TestSupport.resetSingletons;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.garrotro.miao.sdk.healthevaluate.bean.PayResult;
import cn.garrotro.miao.sdk.healthevaluate.bean.User;
import cn.garrotro.miao.sdk.healthevaluate.device.DeviceInfo;
import cn.garrotro.miao.sdk.healthevaluate.ui.HealthassessmentActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIns;
import testsupport.TestSupport.Results;

@RunWith(RobolectricTestRunner.class)
public class MMHealthEvaluateTest {
    /**
     * getInstance is called anew each time rather than cached, so the helper sees whatever
     * instance exists after resetSingletons.
     */
    final MMHealthEvaluate sdk() {
        return MMHealthEvaluate.getInstance();
    }

    SharedPreferences store() {
        return app().getSharedPreferences("HealthRvaluateSDK", Context.MODE_PRIVATE);
    }

    @Test
    public void initAnswersOnceAndReportsTheDeviceOncePerVersion() throws Exception {
        ServerStandIns.start();
        resetSingletons();
        Results results = new Results();
        sdk().init(app(), "6", "test-key", results);
        // A second init on the same instance adds no second answer, so the list holds exactly one
        // line.
        sdk().init(app(), "6", "test-key", results);
        assertEquals(Arrays.asList("0 初始化成功！"), results.all);
        assertEquals("test-key", store().getString("appkey", null));

        SharedPreferences report = app().getSharedPreferences("uploadReport", Context.MODE_PRIVATE);
        // The device report lands asynchronously, so the test waits until "sver" has been written
        // before reading it.
        waitFor(() -> report.contains("sver"));
        assertEquals("1", report.getString("sver", null));
        assertEquals(6, report.getInt("appid", 0));

        // After a reset, an init with the same version must not report again. The server's last
        // report time stays before secondInit, and the 300 ms sleep gives any stray report time to
        // arrive.
        resetSingletons();
        long secondInit = System.currentTimeMillis();
        sdk().init(app(), "6", "test-key", results);
        Thread.sleep(300);
        assertTrue(ServerStandIns.lastReportTimestamp < secondInit);
    }

    @Test
    public void beforeInitLoginAndJumpAskForInit() throws Exception {
        resetSingletons();
        Results results = new Results();
        sdk().login("alice", results);
        sdk().jumpEvaluate(Robolectric.setupActivity(Activity.class), results);
        // With no init, login answers code 3 and the jump answers code 5, and both answer at once
        // without waiting.
        assertEquals(Arrays.asList("3 登入失败,请先初始化！", "5 跳转失败,请先初始化！"), results.all);
    }

    @Test
    public void loginStoresTheUserThatAFreshInitRestoresForTheJump() throws Exception {
        initAndLogin("alice");
        assertEquals("alice", store().getString("login_name", null));
        User stored = User.fromJSONString(store().getString("userinfo", null));
        // The stored token must equal the md5 of the login name.
        assertEquals(DeviceInfo.md5("alice"), stored.getToken());
        assertEquals("alice", stored.getNickname());

        resetSingletons();
        Results results = new Results();
        // Only init runs here, with no login, so the jump can succeed only from the user restored
        // out of the preferences.
        sdk().init(app(), "6", "test-key", results);
        Activity host = Robolectric.setupActivity(Activity.class);
        sdk().jumpEvaluate(host, results);
        assertEquals("4 跳转成功！", results.last());
        assertEquals(HealthassessmentActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedLoginClearsTheLogin() throws Exception {
        Results results = initAndLogin("alice");
        sdk().login("", results);
        // Login answers asynchronously, so the test waits for the third line, after the init
        // answer and alice's login.
        waitFor(() -> results.all.size() == 3);
        assertEquals("3 登入失败！", results.last());
        sdk().jumpEvaluate(Robolectric.setupActivity(Activity.class), results);
        // The refused login also dropped alice's login, so the jump now fails with code 5.
        assertEquals("5 跳转失败,请先登入！", results.last());
    }

    @Test
    public void logoutBlanksTheStoredUser() throws Exception {
        Results results = initAndLogin("alice");
        sdk().logout();
        // Logout writes empty strings rather than removing the keys; a removed key would return
        // the null default here.
        assertEquals("", store().getString("login_name", null));
        assertEquals("", store().getString("userinfo", null));
        sdk().jumpEvaluate(Robolectric.setupActivity(Activity.class), results);
        assertEquals("5 跳转失败,请先登入！", results.last());
    }

    @Test
    public void userJsonRoundTripKeepsEveryField() throws Exception {
        // Height arrives as the string "170" and must come back as the int 170, and weight is
        // fractional.
        User user = User.fromJSONString("{\"token\":\"t\",\"profile_id\":42,\"nickname\":\"n\",\"sex\":1,"
                + "\"height\":\"170\",\"weight\":61.5,\"level_name\":\"gold\",\"health_score\":88}");
        User back = User.fromJSONString(user.toJSONString());
        assertEquals(user.toString(), back.toString());
        assertEquals(170, back.getHeight());
        assertEquals("gold", back.getLevelName());
    }

    @Test
    public void payResultParsesItsFields() {
        // The braces around each value are stripped, and on an empty string every field stays
        // null.
        PayResult paid = new PayResult("resultStatus={9000};memo={ok};result={order=1}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("ok", paid.getMemo());
        assertEquals("order=1", paid.getResult());
        assertNull(new PayResult("").getResultStatus());
    }

    @Test
    public void deviceCodeJoinsPrefixFlagsAndHash() {
        // Clearing the cached instance makes getInstance gather the device values again.
        DeviceInfo.instance = null;
        DeviceInfo.getInstance(app());
        String code = DeviceInfo.getDeviceCode();
        // The length is 46: a 10-character prefix, 4 flag characters and a 32-character md5 hex
        // digest.
        assertEquals(46, code.length());
        // no IMEI (flag 0, hashed as 32 zeros), no IMSI (flag 0), a MAC (flag 1), a UUID (flag 1)
        assertEquals("0202011000" + "0011" + DeviceInfo.md5("00000000000000000000000000000000null"
                + DeviceInfo.getMacAddress()), code);
    }
}
