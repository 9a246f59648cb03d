/*
 * Reads device, build and package details from the Android framework and returns them as strings,
 * icons or permission arrays. Most static getters also store their last result in a matching
 * public static field, so the value can be read again without another framework call.
 * getAndroidID, getAndroidID2 and getAppVersionName use the static context, so init must run
 * before them; the other methods take a Context argument. Package lookups catch failures and
 * return null, the package name or an earlier stored value instead of throwing.
 */
package com.wm.pushsdk.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class AndroidUtils {
    /**
     * Stays null until init is called, so the getters that rely on it throw a NullPointerException
     * if called first.
     */
    public static Context context;
    public static String androidID;
    public static String deviceID;
    public static String mSerial;
    public static String versionName;
    public static String IMEI;
    public static String phoneProducer;
    public static String SDKVersion;
    public static String systemVersion;
    public static String phoneModel;
    public static String androidUuidID;
    public static void init(Context context1){
        context=context1;
    }
    public static String getAndroidID(){
        // Concatenating with "" turns a missing value into the text "null" rather than a null
        // reference.
        androidID=""+
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        return androidID;
    }
    public static String getAndroidID2(){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null device ID or SIM serial also becomes the text "null"; the SIM serial is only kept
        // in mSerial and is not returned.
        deviceID = ""+tm.getDeviceId();
        mSerial = ""+tm.getSimSerialNumber();
        return  deviceID;
    }
    public static String getUUIDAndroidID(String string1,String string2,String string3){
        // The first hash, sign-extended, fills the high 64 bits; the second hash fills the upper
        // half of the low 64 bits and the third fills the lower half. The mask stops a negative
        // third hash from sign-extending: a hash of -1 becomes 0x00000000ffffffff instead of all
        // ones, which would overwrite the second hash's bits.
        androidUuidID = new UUID(string1.hashCode(), ((long) string2.hashCode() << 32) | (string3.hashCode() & 0xffffffffL)).toString();
        return  androidUuidID;
    }
    public static String getIMEI( Context mCtx)
    {
        TelephonyManager tm = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the given context rather than the static one and returns the raw value, which may
        // be null; null is also returned when no telephony service is available.
        if (tm != null) {
            IMEI = tm.getDeviceId();
            return IMEI;
        }
        return null;
    }
    public static String getPhoneProducer()
    {
        phoneProducer = android.os.Build.BRAND;
        return  phoneProducer;
    }
    public static String getSDKVersion()
    {
        // The API level as a string, for example "29", while getSystemVersion returns the release
        // name such as "10".
        SDKVersion = Build.VERSION.SDK;
        return SDKVersion;
    }
    public static String getSystemVersion(){
        systemVersion=Build.VERSION.RELEASE;
        return systemVersion;
    }
    public static String getPhoneModel(){
        phoneModel=Build.MODEL;
        return phoneModel;
    }
    //获取apk版本号
    private String getAppVersionName() {

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // When the lookup throws, versionName keeps whatever an earlier call stored, possibly
            // null, and that value is returned.
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        // The process whose pid matches this one gives the name; "" means no listed process had
        // this pid.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }

    /**
     * 获得正在运行的Activity(即在前台的Activity)
     */
    private static String getCurrentActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task and takes index 0, so the list must hold at least one task.
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName();
    }
    public static String  getAppSignature( Context mContext , String packageName){
        String sig = packageName;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Signature info
            Signature sign = packageInfo.signatures[0];
            // Only the first signature is kept, as a hex character string; on failure the package
            // name is returned instead.
            sig = sign.toCharsString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    public Drawable getAppIcon(Context context, String packageName)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取应用安装版本号
    public String getAppVersion(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            // On failure the package name is returned in place of a version string.
            return pm.getPackageInfo(packageName, 0).versionName;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    //获取应用安装名
    public String getAppName(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            ApplicationInfo  appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.loadLabel(pm).toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    //获取应用安装的所有权限
    public String[] getAllPermissions(Context context, String packageName)
    {
        try
        {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
            // Null both when the lookup fails and when the package requests no permissions.
            return pkgInfo.requestedPermissions;  //获得应用所有权限
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
