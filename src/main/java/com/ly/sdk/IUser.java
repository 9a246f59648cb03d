/*
 * Declares the contract a user plugin implements on top of IPlugin, tagged with PLUGIN_TYPE 1:
 * account session actions, real-name and anti-addiction queries, referral and OAID data, and pages
 * shown over a given Activity.
 */
package com.ly.sdk;

import android.app.Activity;

import com.ly.sdk.platform.ICloseCallback;
import com.ly.sdk.platform.IServiceMsgListener;
import com.ly.sdk.protocol.IPrivacySettingListener;

public interface IUser extends IPlugin{

    int PLUGIN_TYPE = 1;

    int supportGameLimmitType();

    void login();

    void logout();

    void exit();

    boolean showAccountCenter();

    void switchLogin();

    void showServicer();

    void submitExtraData(UserExtraData data);

    void loginCustom(String data);

    //获取oaid参数
    String getOAIDParams();

    void realNameRegister();
    void queryAntiAddiction();
    void queryRealNameInfo();

    /**
     * Returns nothing; messages reach the caller only through the supplied listener.
     */
    void queryServiceMessage(IServiceMsgListener callback);
    //显示浮标中部分WebView相关页面
    void showWebViewWithUrl(Activity activity, String title, ICloseCallback callback);
    //获取推广参数
    String getReferrer();
    //提交礼包码
    void postGiftCode(String code);

    String getReferrerOriginal();
    //设置隐私协议设置页面浮标
    void showPrivacySetting(IPrivacySettingListener callback);

}
