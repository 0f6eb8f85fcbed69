/*
 * Builds the API endpoint strings at class load from a scheme, a host and a path separator. The
 * isReal flag picks between the two host pairs for both the API host and the H5 page host. skin is
 * the only field that is not final and can be changed at runtime.
 */
package cn.garrotro.miao.sdk.healthevaluate.common;

import java.io.Serializable;

public class URLs implements Serializable {

    public static final String URL_SPLITTER = "/";

	public final static String HTTP = "https://";

    public static String skin = "";

	public final static Boolean isReal = true;
	public final static String HOST = isReal ? "api.vendor.example":"api.test.vendor.example";
    public final static String H5_HOST = isReal ? "https://h5.vendor.example/client/6/html/":"https://h5.test.vendor.example/client/6/html/";

    /**
     * Ends with "/", so each action path is appended directly with no leading slash.
     */
    public final static String URL_API_HOST = HTTP + HOST + URL_SPLITTER;

    public final static String ACTION_LOGIN = URL_API_HOST + "v1/user/login";

    public final static String ACTION_USER_DATA = URL_API_HOST + "v1/user/userinfo/query";

}
