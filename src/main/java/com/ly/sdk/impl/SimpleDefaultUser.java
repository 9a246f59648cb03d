package com.ly.sdk.impl;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.log.Log;

/**
 * Default user used when no user plugin is named: with no channel to log in to, login fails at once, and exit
 * leaves at once.
 */
public class SimpleDefaultUser extends LYUserAdapter {

    @Override
    public void login() {
        Log.d("LYSDK", "no user plugin, login failed");
        LYSDK.getInstance().onResult(5, "no user plugin");
    }

    @Override
    public void exit() {
        LYSDK.getInstance().onExit(36);
    }
}
