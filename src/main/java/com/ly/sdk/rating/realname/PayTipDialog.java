/*
 * Wraps a non-cancelable AlertDialog with a single confirm button. The constructor builds the
 * dialog and show() only displays it.
 */
package com.ly.sdk.rating.realname;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the server's reason a payment was refused; closing it calls call().
 */
public class PayTipDialog {

    public interface CallBackInterface {
        void call();
    }

    private final AlertDialog dialog;

    public PayTipDialog(Context context, String message, final CallBackInterface callBack) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("支付提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Because the dialog cannot be cancelled, this button is the only way to
                        // close it, so call() runs when, and only when, the user closes it.
                        callBack.call();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
