/*
 * Small UI and network helpers: a connectivity check, and a blocking progress dialog with its
 * matching close call.
 */
package com.ly.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKTools {

    public enum WattingDailogType {
        PAY
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for an active network that reports itself connected; a connecting or absent
        // network gives false.
        return info != null && info.isConnected();
    }

    /**
     * Shows a waiting tip that the user cannot cancel; hideProgressTip closes it.
     */
    public static Dialog showProgressTip(Context context, String msg, WattingDailogType type) {
        // Needs an Activity context and the UI thread, because ProgressDialog.show adds a window.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void hideProgressTip(Dialog dialog) {
        // A null or already closed dialog is ignored, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
