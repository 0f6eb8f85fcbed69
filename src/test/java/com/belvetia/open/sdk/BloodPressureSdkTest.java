/*
 * Robolectric tests of the blood-pressure SDK: the MhealthApplication singleton, its key check
 * against the open API, its stored values, and measuring through a Bluetooth meter played by
 * MeterStandIn. Each test starts with ServerStandIns running and all singletons cleared. The
 * open-API server refuses every key, so a working connector is reached only by storing "true" in
 * GlobalValueManager before the first getInstance. The status, reading and error listeners all
 * append text to one events list. awaitEvents checks that list stage by stage, in order.
 */
package com.belvetia.open.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.app;
import static testsupport.TestSupport.resetSingletons;
import static testsupport.TestSupport.waitFor;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.open.sdk.bluetooth.BluetoothConnector;
import com.belvetia.open.sdk.manager.GlobalValueManager;
import com.draratra.jyb.wxapi.WXEntryActivity;
import com.draratra.jyb.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MeterStandIn;
import standin.ServerStandIns;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureSdkTest {
    /**
     * Events look like "status 1", "118/76 70" or "error <message>". The list is cleared after
     * each awaitEvents.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Clearing the singletons makes each getInstance run its start-up key check again.
     */
    @Before
    public void fresh() throws Exception {
        ServerStandIns.start();
        resetSingletons();
    }

    /** Puts key and secret meta-data on the app, as a host app's manifest carries them. */
    static void putKeyMetaData() {
        // Writes into the package info Robolectric serves for this app, so later reads of the
        // manifest meta-data see both keys. The bundle must already exist; it holds "myMsg" from
        // the manifest.
        Bundle metaData = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        metaData.putString("37mhealth_app_key", "host-key");
        metaData.putString("37mhealth_app_secret", "host-secret");
    }

    MhealthApplication checkedApplication() {
        putKeyMetaData();
        // Stored before the first getInstance. In measuresThroughTheCheckedApplication this is
        // enough to connect even though the open API refuses the key.
        GlobalValueManager.getInstance(app()).setString(app(), "true");
        MhealthApplication application = MhealthApplication.getInstance(app());
        application.registerListeners(status -> events.add("status " + status),
                (systolic, diastolic, pulse) -> events.add(systolic + "/" + diastolic + " " + pulse),
                message -> events.add("error " + message));
        return application;
    }

    /**
     * Waits for at least as many events as expected, then requires an exact, ordered match. Extra
     * events that arrive first therefore fail the test.
     */
    void awaitEvents(String... expected) throws InterruptedException {
        waitFor(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void withoutKeyMetaDataNoConnectorIsMade() {
        MhealthApplication application = MhealthApplication.getInstance(app());
        assertEquals("没有注册meta_data信息", ShadowToast.getTextOfLatestToast());
        assertNull(application.connector);
    }

    @Test
    public void openApiRefusesTheUncheckedKey() throws Exception {
        putKeyMetaData();
        MhealthApplication application = MhealthApplication.getInstance(app());
        // The key check runs off the main thread, so the failure toast is polled for. The key
        // appears in it because the server's 403 message names the key.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("初始化失败:"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("host-key"));
        // The request body must carry the checkAppkey method, this package's name, and a sign of
        // 32 lower-case hex digits, the length of an MD5 hex digest.
        assertTrue(ServerStandIns.lastOpenApiRequest, ServerStandIns.lastOpenApiRequest.matches(
                ".*\"method\":\"checkAppkey\".*\"app_pack_name\":\"com.belvetia.open.sdk\".*\"sign\":\"[0-9a-f]{32}\".*"));
        // A refused key leaves the stored flag empty and no connector.
        assertEquals("", GlobalValueManager.getInstance(app()).getString(app()));
        assertNull(application.connector);
    }

    @Test
    public void measuresThroughTheCheckedApplication() throws Exception {
        // Pairing first turns Bluetooth on with one bonded meter before the application looks for
        // it.
        MeterStandIn meter = MeterStandIn.pair(app());
        MhealthApplication application = checkedApplication();
        application.beginConnect();
        awaitEvents("status 1", "status 2");
        application.beginMeasure();
        // The meter's n-th reading is 118+3n, 76+2n, 70+n. The first (n=0) is 118,76,70 and the
        // second (n=1) is 121,78,71.
        assertEquals("118,76,70", meter.answer());
        awaitEvents("118/76 70");

        application.pause();
        awaitEvents("status 0");
        // Pause closed the link. Resetting the shadow devices lets resume open a fresh socket to
        // the meter.
        meter.acceptNewLink();
        application.resume();
        awaitEvents("status 1", "status 2");
        application.beginMeasure();
        assertEquals("121,78,71", meter.answer());
        awaitEvents("121/78 71");
        application.beginMeasure();
        // A line that is not three numbers is reported as an unreadable-reading error, not as a
        // reading.
        meter.send("--");
        awaitEvents("error 无法识别的读数: --");

        application.destroy();
        awaitEvents("status 0");
    }

    @Test
    public void bluetoothOffOrNoPairedMeterIsAnException() throws Exception {
        // No meter is paired here, so Bluetooth is still off and the first connect fails with the
        // Bluetooth-unavailable error.
        MhealthApplication application = checkedApplication();
        application.beginConnect();
        awaitEvents("error 蓝牙不可用或未开启");
        shadowOf(app().getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        // With Bluetooth on but nothing bonded, connect reports no paired meter, and measuring
        // then reports the meter not connected.
        application.beginConnect();
        application.beginMeasure();
        awaitEvents("error 没有已配对的血压计", "error 血压计未连接");
    }

    @Test
    public void storedValuesSurviveARestart() throws Exception {
        GlobalValueManager values = GlobalValueManager.getInstance(app());
        values.getUserBloodPressureList().add("120/80");
        values.setUserBloodPressureList(app());
        values.setString(app(), "true");
        // A fresh GlobalValueManager reads back both the list and the flag, so they are stored
        // outside the singleton.
        resetSingletons();
        values = GlobalValueManager.getInstance(app());
        assertEquals(Arrays.asList("120/80"), values.getUserBloodPressureList());
        assertEquals("true", values.getString(app()));
    }

    @Test
    public void metaDataReachesItsListener() throws Exception {
        GetApplicationMetaData metaData = new GetApplicationMetaData();
        metaData.setApplicationMetaDataListener(events::add);
        metaData.showMetaData("myMsg", app());
        putKeyMetaData();
        metaData.showMetaData("37mhealth_app_key", app());
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = null;
        metaData.showMetaData("myMsg", app());
        // Order of the three reads: the manifest's myMsg, the key just written, and null once the
        // meta-data bundle is removed.
        assertEquals(Arrays.asList("hello from the manifest", "host-key", null), events);
    }

    @Test
    public void launcherShowsItsLayoutAndPostsToTheRegistAddress() throws Exception {
        // registPosts is static and counts across all tests in the JVM, so the test compares
        // against the count it started with.
        int posts = ServerStandIns.registPosts.get();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("mhealth", ((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText());
        // the singleton keeps the application, not the launcher that made it
        java.lang.reflect.Field context = MhealthApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        assertSame(app(), context.get(MhealthApplication.getInstance(app())));
        // No key meta-data was written, so the launcher path also shows the missing-meta-data
        // toast.
        assertEquals("没有注册meta_data信息", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ServerStandIns.registPosts.get() == posts + 1);
    }

    @Test
    public void weChatCallbacksStart() {
        // Both WeChat callback screens only need to start.
        assertNotNull(Robolectric.setupActivity(WXEntryActivity.class));
        assertNotNull(Robolectric.setupActivity(WXPayEntryActivity.class));
    }
}
