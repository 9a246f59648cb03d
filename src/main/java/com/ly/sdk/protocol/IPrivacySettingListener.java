package com.ly.sdk.protocol;

/**
 * Listener for a channel's privacy-setting page. The SDK only hands it through to the user plugin, which
 * declares what it answers.
 */
public interface IPrivacySettingListener {
}
