/*
 * Lets a channel plugin subclass override only the IUser calls it backs. Every other call does
 * nothing and returns false, 0 or an empty string, never null.
 */
package com.ly.sdk;

import android.app.Activity;

import com.ly.sdk.platform.ICloseCallback;
import com.ly.sdk.platform.IServiceMsgListener;
import com.ly.sdk.protocol.IPrivacySettingListener;

/**
 * IUser with neutral defaults: a channel plugin overrides what it supports. getOAIDParams is empty, so LYUser
 * falls back to LYDefaultOaid.
 */
public abstract class LYUserAdapter implements IUser {

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method as unsupported, so a subclass that implements a call must also
        // override this to claim it.
        return false;
    }

    @Override
    public int supportGameLimmitType() {
        // Returns 0 unless a channel reports its own game-limit type.
        return 0;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showServicer() {
    }

    @Override
    public void submitExtraData(UserExtraData data) {
    }

    @Override
    public void loginCustom(String data) {
    }

    @Override
    public String getOAIDParams() {
        return "";
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void queryRealNameInfo() {
    }

    @Override
    public void queryServiceMessage(IServiceMsgListener callback) {
    }

    @Override
    public void showWebViewWithUrl(Activity activity, String title, ICloseCallback callback) {
    }

    @Override
    public String getReferrer() {
        // Both referrer getters return an empty string, not null, so callers can concatenate them
        // without checks.
        return "";
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public String getReferrerOriginal() {
        return "";
    }

    @Override
    public void showPrivacySetting(IPrivacySettingListener callback) {
    }
}
