/*
 * Sends debug and error messages to the Android log only while the shared enabled flag is true.
 */
package cn.garrotro.miao.sdk.healthevaluate.device;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
    /**
     * Public and mutable, so setting it to false silences both methods for the whole process.
     */
    public static boolean enabled = true;

    private static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        return sdf.format(new Date());
    }

    public final static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
            currentTimestamp();
        }
    }

    public final static void error(String tag, String msg) {
        if (enabled) {
            // Appending "" turns a null message into the text "null" before it reaches Log.e.
            Log.e(tag, msg + "");
            currentTimestamp();
        }
    }

}
