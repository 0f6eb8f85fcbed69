package cn.garrotro.miao.sdk.healthevaluate.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Holds the one client that every HttpRequest posts through; it runs requests on its own threads
 * and answers on the looper of the thread that posted.
 */
public class HttpManager {
    private static AsyncHttpClient client;

    public static void init(Context context) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
    }

    public static AsyncHttpClient getClient() {
        return client;
    }
}
