package cn.garrotro.miao.sdk.healthevaluate.http.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cn.garrotro.miao.sdk.healthevaluate.bean.User;
import cn.garrotro.miao.sdk.healthevaluate.http.HttpCallback;
import cn.garrotro.miao.sdk.healthevaluate.http.HttpManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * One form POST to the SDK's API. An answer {"status":200,"data":{...}} reaches onSuccess with the
 * data as a User; any other status, no answer or bad JSON reaches onFailure. HttpManager.init must
 * have run; call post from the main thread, where the callback then runs.
 */
public class HttpRequest {
    private final Context context;
    private final String action;
    private HttpCallback callback;

    public HttpRequest(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void post(String url, HashMap<String, String> params) {
        HttpManager.getClient().post(context, url, new RequestParams(params), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    JSONObject json = new JSONObject(new String(body, "UTF-8"));
                    if (json.optInt("status") == 200) {
                        callback.onSuccess(action, User.fromJSONString(json.getJSONObject("data").toString()));
                    } else {
                        callback.onFailure(action, json.optString("msg"));
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    callback.onFailure(action, e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFailure(action, String.valueOf(error));
            }
        });
    }
}
