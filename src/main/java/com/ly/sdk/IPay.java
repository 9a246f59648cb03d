package com.ly.sdk;

/**
 * Pay plugin contract.
 */
public interface IPay extends IPlugin {

    int PLUGIN_TYPE = 2;

    void pay(PayParams data);
}
