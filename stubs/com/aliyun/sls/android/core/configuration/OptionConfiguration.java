// Stand-in for the Aliyun SLS Android SDK: callback that fills the Configuration in initialize.
package com.aliyun.sls.android.core.configuration;

public interface OptionConfiguration {
    void setup(Configuration configuration);
}
