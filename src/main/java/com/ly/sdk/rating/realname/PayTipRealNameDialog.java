package com.ly.sdk.rating.realname;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the server's reason a payment was refused to an unregistered user and offers real-name
 * registration. The payment stays refused either way, so both buttons call call().
 */
public class PayTipRealNameDialog {

    public interface CallBackInterface {
        void call();
    }

    private final AlertDialog dialog;

    public PayTipRealNameDialog(final Context context, String message, final CallBackInterface callBack) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("支付提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        RealNameActivity.startRealNameActivity(context, false);
                        callBack.call();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callBack.call();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
