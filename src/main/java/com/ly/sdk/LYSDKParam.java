package com.ly.sdk;

import java.util.Map;

public class LYSDKParam {

    /**
     * Receives the init params asked for with LYPlatform.getInitParams, or null when they could not be had.
     */
    public interface IParamsContent {
        void getParamsContent(Map<String, String> result);
    }
}
