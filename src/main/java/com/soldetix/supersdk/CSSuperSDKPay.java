/*
 * Payment entry point. It reports only "pay" as supported and forwards each payment request to the
 * shared manager singleton.
 */
package com.soldetix.supersdk;

import android.util.Log;

import com.ly.sdk.IPay;
import com.ly.sdk.PayParams;
import com.ly.sdk.utils.Arrays;

public class CSSuperSDKPay implements IPay {
	
    private String[] supportedMethods = {"pay"};
    
    @Override    
    public boolean isSupportMethod(String methodName){
    	// Exact name match against the single-entry array.
    	return Arrays.contain(this.supportedMethods,methodName);
    }   
    
    @Override    
    public void pay(PayParams data){
    	Log.e("LYSDK","开始支付");
    	CSSuperSDKManager.getInstance().pay(data);
    }   

}
