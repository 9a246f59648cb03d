package com.ly.sdk.platform;

/**
 * Listener for a channel's customer-service messages. The SDK only hands it through to the user plugin, which
 * declares what it answers.
 */
public interface IServiceMsgListener {
}
