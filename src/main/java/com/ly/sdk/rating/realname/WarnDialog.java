/*
 * Builds a non-cancelable anti-addiction AlertDialog whose message and buttons depend on type, and
 * reports the user's choice through WarnCallBackInterface. The register button reports SUCCESS
 * with an empty message, and the other button reports FAIL with "closed".
 */
package com.ly.sdk.rating.realname;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Anti-addiction notice. Types: 1 tourist time limit reached, 2 minor's daily limit reached,
 * 3 minor's login cutoff, 4 tip before the tourist limit.
 */
public class WarnDialog {

    public enum ActivateStatus {
        SUCCESS, FAIL
    }

    public interface WarnCallBackInterface {
        void call(ActivateStatus status, String errInfo);
    }

    private final AlertDialog dialog;

    public WarnDialog(Context context, int type, final WarnCallBackInterface callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("防沉迷提示");
        builder.setCancelable(false);
        // Any type other than 1, 2 or 4, type 3 included, falls through to the default message
        // about the minors' time cutoff.
        switch (type) {
            case 1:
                builder.setMessage("您的游客体验时间已用完，完成实名认证后才能继续游戏。");
                break;
            case 2:
                builder.setMessage("根据防沉迷规定，您今日的游戏时长已达上限，请合理安排游戏时间。");
                break;
            case 4:
                builder.setMessage("您当前为游客模式，游客体验时间即将用完，完成实名认证后可继续游戏。");
                break;
            default:
                builder.setMessage("根据防沉迷规定，当前时段未成年人无法进行游戏。");
                break;
        }
        // Tourists (types 1 and 4) can register their real name.
        if (type == 1 || type == 4) {
            builder.setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // SUCCESS means only that the user chose to register, not that registration
                    // finished.
                    callBack.call(ActivateStatus.SUCCESS, "");
                }
            });
        }
        // Every type gets this button. Type 4 labels it continue playing and the others label it
        // exit game, but both report FAIL, so the caller decides what happens next.
        builder.setNegativeButton(type == 4 ? "继续游戏" : "退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                callBack.call(ActivateStatus.FAIL, "closed");
            }
        });
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }
}
