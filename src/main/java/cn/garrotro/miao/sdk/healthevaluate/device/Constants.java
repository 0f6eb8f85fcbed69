/*
 * Holds the app key and app id as shared static strings, which stay null until some caller assigns
 * them.
 */
package cn.garrotro.miao.sdk.healthevaluate.device;

public class Constants {
    public static String appKey;
    public static String appId;
}
