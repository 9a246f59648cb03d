package com.ly.sdk.impl;

import com.ly.sdk.IPay;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.log.Log;

/**
 * Default pay used when no pay plugin is named: nothing can be paid, so every payment fails at once.
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void pay(PayParams data) {
        Log.d("LYSDK", "no pay plugin, pay failed");
        LYSDK.getInstance().onResult(11, "no pay plugin");
    }
}
