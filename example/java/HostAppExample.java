// The start: launches the app's MainActivity under Robolectric and then plays a host app of the
// health-evaluation SDK, against the stand-ins in stubs/test. Run: mvn -B test -Dtest=HostAppExample
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garrotro.miao.sdk.healthevaluate.IMMHealthEvaluate;
import cn.garrotro.miao.sdk.healthevaluate.MMHealthEvaluate;
import cn.garrotro.miao.sdk.healthevaluate.ui.HealthassessmentActivity;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshWebView;

import com.belvetia.open.sdk.MainActivity;
import com.belvetia.open.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MeterStandIn;
import standin.ServerStandIns;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * The callback's code is used as an index into this array, so the order must match the SDK's
     * codes 0 to 5, and any code outside that range would throw ArrayIndexOutOfBoundsException.
     */
    static final String[] CODES = {"INIT_SUCCESS", "INIT_FAIL", "LOGIN_SUCCESS", "LOGIN_FAIL", "JUMP_SUCCESS", "JUMP_FAIL"};

    @Test
    public void run() throws Exception {
        ServerStandIns.start();
        MeterStandIn.pair(TestSupport.app());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The content frame's first child is the layout root, and that root's first child is read
        // as a TextView.
        ViewGroup content = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("MainActivity shows: " + ((TextView) content.getChildAt(0)).getText());
        // This reads the text of the most recent toast, which the application showed at start-up.
        System.out.println("MhealthApplication: " + ShadowToast.getTextOfLatestToast());

        final List<String> answers = new ArrayList<>();
        IMMHealthEvaluate callback = new IMMHealthEvaluate() {
            @Override
            public void onResult(int code, String msg) {
                answers.add(code + " " + msg);
                System.out.println("MMHealthEvaluate: " + CODES[code] + " " + msg);
            }
        };
        MMHealthEvaluate.getInstance().init(main, "6", "host-app-key", callback);
        MMHealthEvaluate.getInstance().login("host-user", callback);
        // Login answers asynchronously, so the jump waits until both the init answer and the login
        // answer have arrived.
        TestSupport.waitFor(() -> answers.size() == 2);
        MMHealthEvaluate.getInstance().jumpEvaluate(main, callback);

        // The screen is built from the Intent that jumpEvaluate started on the host activity,
        // taken from the shadow.
        HealthassessmentActivity screen = Robolectric
                .buildActivity(HealthassessmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup header = screen.findViewById(R.id.header);
        WebView page = ((PullToRefreshWebView) screen.findViewById(R.id.refresh_parent)).getRefreshableView();
        // Header child 1 is the title, because HeaderView adds the back button, the title and the
        // finish icon in that order.
        System.out.println("Opened " + screen.getClass().getSimpleName() + " titled "
                + ((TextView) header.getChildAt(1)).getText() + ", loading " + shadowOf(page).getLastLoadedUrl());
    }
}
