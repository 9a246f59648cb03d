package com.ly.sdk;

/**
 * Common contract of every channel plugin: whether it implements a named method itself.
 */
public interface IPlugin {

    boolean isSupportMethod(String methodName);
}
