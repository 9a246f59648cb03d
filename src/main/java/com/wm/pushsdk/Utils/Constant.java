/*
 * Mutable static settings shared across the code; WMPushFileUtils.setConfig overwrites APP_ID,
 * APP_KEY, DEPT and GAME_ID from the config asset, while the other fields start at fixed values.
 */
package com.wm.pushsdk.Utils;

import java.util.ArrayList;
import java.util.List;

public class Constant {
    //xiaomi
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static String DEPT = "";

    public static String GAME_ID = "";
    public static String pack = "SLDFLRDPONG";
    public static String type = "push";
    public static String pushuser = "";
    //注册的结果
    public static String RegID= "";
    public static String HwToken = "";
    public static String routeName = "reg";
    public static List<String> onClickNoticeList=new ArrayList<>();
    public static List<String> onObtainNoticeList=new ArrayList<>();
}
