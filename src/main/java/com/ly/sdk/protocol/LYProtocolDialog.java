/*
 * Modal AlertDialog whose agree button stores consent in the ly_protocol SharedPreferences and
 * then starts third-party analytics. getIsProtocol reads that flag back, and LYSDKEventV2.doEvent
 * checks it before sending any event.
 */
package com.ly.sdk.protocol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ly.sdk.analytics.AnalyticsUtil;

/**
 * The privacy-agreement dialog. Agreeing is stored and starts the third-party analytics; declining leaves it
 * not agreed.
 */
public class LYProtocolDialog extends AlertDialog {

    private static final String SP_NAME = "ly_protocol";
    private static final String KEY_AGREED = "agreed";

    public LYProtocolDialog(final Context context) {
        super(context);
        setTitle("用户协议与隐私政策");
        setMessage("请阅读并同意《用户协议》和《隐私政策》。我们会在您同意后收集设备信息，用于账号安全与游戏统计。");
        // Not cancelable, so neither Back nor a tap outside can close the dialog without a choice.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes synchronously, so the flag is already stored when
                // initThirdAnalytics runs.
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).commit();
                AnalyticsUtil.initThirdAnalytics();
            }
        });
        setButton(BUTTON_NEGATIVE, "不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static boolean getIsProtocol(Context context) {
        // Defaults to false, so a fresh install counts as not agreed.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }
}
