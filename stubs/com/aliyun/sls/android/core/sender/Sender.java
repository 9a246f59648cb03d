// Stand-in for the Aliyun SLS Android SDK: holder of the send-result callback type.
package com.aliyun.sls.android.core.sender;

import com.aliyun.sls.android.producer.LogProducerResult;

public class Sender {
    public interface Callback {
        void onCall(String s, LogProducerResult r);
    }
}
