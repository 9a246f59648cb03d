// Stand-in for the Aliyun SLS Android SDK crash reporter: custom logs are handed to SLSAndroid,
// which writes them to a local file and answers the send-result callback.
package com.aliyun.sls.android.crashreporter;

import com.aliyun.sls.android.core.SLSAndroid;

public class CrashReporter {

    public static void reportCustomLog(String type, String log) {
        SLSAndroid.send(type, log);
    }
}
