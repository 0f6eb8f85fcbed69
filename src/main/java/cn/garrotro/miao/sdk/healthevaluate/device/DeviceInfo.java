/*
 * Builds device identifiers and environment checks from telephony, WiFi, settings and Build data.
 * getInstance must run first, because its constructor stores the Context and TelephonyManager in
 * the static fields that every static method reads; calling those methods earlier throws
 * NullPointerException. getDeviceCode combines the per-source flags with an MD5 digest, and
 * getDeviceStatus runs a chain of checks. Each call queries the system services again, so nothing
 * is cached except the context and the telephony manager.
 */
package cn.garrotro.miao.sdk.healthevaluate.device;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Writes the static fields even though this is a constructor, so the one instance and the
     * static methods share the same context.
     */
    private DeviceInfo(Context context){
        this.context = context;
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static DeviceInfo instance;
    private static Context context;
    public static TelephonyManager telephonyManager;

    /**
     * Creates the instance only on the first call; any later Context argument is ignored and the
     * first one stays in use.
     */
    public static DeviceInfo getInstance(Context context){
        if (instance == null){
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * 设备码：固定前缀 0202011000，依次拼接是否取到 IMEI、IMSI、WiFi MAC、UUID 的标识（取到为1，否则为0），
     * 再拼接 MD5 值。IMEI、IMSI、WiFi MAC 的标识都为0时对 UUID 取 MD5，否则对 IMEI+IMSI+MAC 取 MD5。
     */
    public static String getDeviceCode(){
        // The result is 46 characters: the 10-digit prefix, four 0/1 flag digits and a
        // 32-character hex digest. For example, flags 1,1,0,1 give the prefix followed by "1101"
        // and then the digest.
        String deviceId;
        if(getDeviceIdFlag() == 0 && getSubscriberIdFlag() == 0
                && getMacAddressFlag() == 0){
            deviceId = md5(getUuid());
        }else{
            // A null IMSI or MAC joins the hashed text as the string "null", and getDeviceId
            // already puts 32 zeros in place of a missing IMEI.
            deviceId = md5(getDeviceId() + getSubscriberId() + getMacAddress());
        }
        return "0202011000" + getDeviceIdFlag()+ getSubscriberIdFlag()+ getMacAddressFlag()+getUuidFlag()+deviceId;
    }

    /**
     * Returns 32 lowercase hex characters for the 16-byte digest; bytes below 0x10 get a leading
     * zero, so 0x0a becomes "0a" and not "a". A null value throws NullPointerException.
     */
    public static String md5(String value) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 获得 IMEI，取不到时返回32个0。
     */
    public static String getDeviceId(){
        String deviceId = telephonyManager.getDeviceId();
        if(TextUtils.isEmpty(deviceId)){
            deviceId= "00000000000000000000000000000000";
        }

        return deviceId;
    }

    /**
     * 获得 IMSI。
     * @return IMSI
     */
    public static String getSubscriberId(){

        String imsi = telephonyManager.getSubscriberId();
        return imsi;
    }

    @SuppressWarnings("ResourceType")
    public static String getMacAddress(){
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddr = info.getMacAddress();

        return macAddr;
    }

    public static String getUuid(){
        // Prefixing "" turns a null result into the text "null", so the hashCode calls below never
        // see null.
        final String androidId = "" + Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // DeviceId 设备id，仅对 gsm .cmda 手机用户有效
        final String deviceId = "" + telephonyManager.getDeviceId();
        final String simId = "" + telephonyManager.getSimSerialNumber();

        UUID uuid;
        // The Android ID hash, widened from int to long, fills the high 64 bits; the low 64 bits
        // combine the device id hash shifted into the upper half with the SIM serial hash. The
        // same three inputs always give the same UUID.
        long androidIdLong = androidId.hashCode();
        long deviceIdLong = (long) deviceId.hashCode() << 32;
        long simIdLong = simId.hashCode();

        uuid = new UUID(androidIdLong,deviceIdLong | simIdLong);
        return uuid.toString();
    }

    /**
     * UniqueID是否取到IMEI的标识，取得到为“1”，否则为“0”
     */
    public static int getDeviceIdFlag(){
        // Each flag call queries the system services again rather than reusing earlier reads. The
        // IMEI is read as it is, since getDeviceId puts 32 zeros in place of a missing one.
        String deviceId = telephonyManager.getDeviceId();
        int flag = TextUtils.isEmpty(deviceId) ? 0 : 1;
        return flag;
    }

    /**
     * UniqueID是否取到IMSI的标识，取得到为“1”，否则为“0”
     */
    public static int getSubscriberIdFlag(){

        String subId = getSubscriberId();
        int flag = TextUtils.isEmpty(subId)?0:1;
        return flag;
    }

    /**
     * UniqueID是否取到WIFI
     */
    public static int getMacAddressFlag(){

        String macAddress = getMacAddress();
        int flag = TextUtils.isEmpty(macAddress)?0:1;
        return flag;
    }

    /**
     * Uuid的标识，取得到为“1”，否则为“0”
     */
    public static int getUuidFlag(){

        // getUuid always returns a 36-character UUID string, so this flag is always 1.
        String uuid = getUuid();
        int flag = TextUtils.isEmpty(uuid)?0:1;
        return flag;
    }

    /**
     * 获得本应用的版本号
     */
    public String getVersionCode() {
        // Returns the integer versionCode as text, or "" when the package lookup throws.
        String versionCode = "";
        try {
            versionCode = "" + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * 获取操作系统名称
     */
    public String getOsName() {
        return "android";
    }
    /*
     * 获取操作系统版本号
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    /*
     * 获取厂商
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
    /*
     * 获取手机型号
     */
    public String getModel() {
        return Build.MODEL;
    }
    public static boolean hasGpsProvider(){

        // Returns false when the location service or its provider list is null.
        LocationManager  lm= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (null != lm) {
            List<String> providers = lm.getAllProviders();
            if (null != providers) {
                return providers.contains(LocationManager.GPS_PROVIDER);
            }
        }
        return false;
    }

    // 固定返回 false
    public static boolean isTrustedDevice(){
        return false;
    }
    public static boolean hasValidSerial(){
        String serial = Build.SERIAL;
        // Rejects an empty serial and the literal text "unknown".
        return ((!TextUtils.isEmpty(serial)) && (!serial.equals("unknown")));
    }

    public static  int getDeviceStatus()
    {
        // Each check returns 1 as soon as it fails, in this order: IMEI, IMSI, MAC, GPS provider,
        // serial, trusted flag, then a model name containing "sdk".
        int result = 1;
        try {

            if ((getDeviceIdFlag() == 0) || ("000000000000000".equals(getDeviceId())))
            {
                return result;
            }
            if (TextUtils.isEmpty(getSubscriberId())) {
                return result;
            }
            if (TextUtils.isEmpty(getMacAddress())) {
                return result;
            }
            if (!hasGpsProvider()) {
                return result;
            }
            if (!hasValidSerial()) {
                return result;
            }
            if (!isTrustedDevice()) {
                return result;
            }
            if (Build.MODEL.contains("sdk")) {
                return result;
            }
            result = 0;
        }
        catch (Exception e) {
            // 检查过程中出错时返回 0
            result = 0;
            e.printStackTrace();
        }
        return result;
    }
}
