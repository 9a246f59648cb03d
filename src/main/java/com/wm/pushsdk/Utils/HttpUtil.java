/*
 * Holds one shared, reassignable base web address string.
 */
package com.wm.pushsdk.Utils;

public class HttpUtil {
   public static String baseurlfor = "http://push.example/DataInfo";

}
