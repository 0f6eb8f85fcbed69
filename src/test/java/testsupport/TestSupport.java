/*
 * Static helpers shared by the SDK tests: the application context, clearing SDK singletons by
 * reflection so each getInstance builds anew, polling with the main looper, and recording SDK
 * results. initAndLogin combines them, and it must finish before any screen that needs a logged-in
 * user is built.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.garrotro.miao.sdk.healthevaluate.IMMHealthEvaluate;
import cn.garrotro.miao.sdk.healthevaluate.MMHealthEvaluate;

import com.alipay.sdk.app.PayTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIns;

/** Fresh SDK singletons for each test, and waiting for work that other threads hand back. */
public class TestSupport {
    public static final Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each entry names a class and its static singleton field. A renamed field makes
     * getDeclaredField throw and fails every test that resets. The PayTask call puts payments back
     * to the unpaid default.
     */
    public static void resetSingletons() throws Exception {
        clear("cn.garrotro.miao.sdk.healthevaluate.MMHealthEvaluate", "mMHealthEvaluate");
        clear("cn.garrotro.miao.sdk.healthevaluate.SDKManager", "instance");
        clear("cn.garrotro.miao.sdk.healthevaluate.device.DeviceInfo", "instance");
        clear("com.belvetia.open.sdk.MhealthApplication", "instance");
        clear("com.belvetia.open.sdk.manager.GlobalValueManager", "instance");
        clear("com.belvetia.open.sdk.manager.PreferenceManager", "instance");
        clear("com.belvetia.open.sdk.manager.PersistenceManager", "instance");
        PayTask.setResultForTest(null);
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // A null target works because these fields are static. Setting them to null forces the
        // next getInstance to construct again.
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline. The condition is tested first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks other threads have posted to the main looper, then sleeps briefly so
            // those threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Collects "code message" of each SDK result. */
    public static class Results implements IMMHealthEvaluate {
        public final List<String> all = new ArrayList<>();

        @Override
        public void onResult(int code, String msg) {
            all.add(code + " " + msg);
        }

        public String last() {
            // null when no result has arrived yet.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    /** Starts the servers, then inits the SDK afresh and logs in as the given name. */
    public static Results initAndLogin(String loginName) throws Exception {
        ServerStandIns.start();
        resetSingletons();
        Results results = new Results();
        // Init and login each report once to the same Results. Waiting for two entries, then
        // checking that the last is code 2 "login succeeded", confirms the login.
        MMHealthEvaluate.getInstance().init(app(), "6", "test-key", results);
        MMHealthEvaluate.getInstance().login(loginName, results);
        waitFor(() -> results.all.size() == 2);
        assertEquals("2 登入成功！", results.last());
        return results;
    }
}
