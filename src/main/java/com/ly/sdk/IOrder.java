package com.ly.sdk;

import java.util.Map;

/**
 * A pay plugin that implements this adds its own extra order info, sent to the LY server as sdkExInfo.
 */
public interface IOrder {

    Map<String, Object> orderExInfo();
}
