// Stand-in for the Aliyun SLS Android SDK: feature switches set during initialize.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableCrashReporter;
    public boolean enableBlockDetection;
    public boolean enableNetworkDiagnosis;
}
