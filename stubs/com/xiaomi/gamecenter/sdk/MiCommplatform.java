// Stand-in for the Xiaomi game-center SDK: sign-in, billing and exit. Login answers 0 with an account
// kept per install; pay answers unpaid unless a test sets the answer; listeners run on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final int CODE_LOGIN_FAIL = -102;
    private static final int CODE_PAY_CANCEL = -18004;
    private static final int CODE_EXIT_LEAVE = 10001;

    private static final MiCommplatform instance = new MiCommplatform();
    private static volatile int payResult = CODE_PAY_CANCEL;
    private static volatile int exitResult = CODE_EXIT_LEAVE;
    private static volatile String nextUid;
    private static volatile MiBuyInfo lastBuyInfo;

    private volatile boolean userAgreed = false;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** Test hook: the answer the next payments give (0 = paid). */
    public static void setPayResult(int code) {
        payResult = code;
    }

    /** Test hook: the answer the exit dialog gives (10001 = leave). */
    public static void setExitResult(int code) {
        exitResult = code;
    }

    /** Test hook: the uid the next login signs in with; it then stays this install's account. */
    public static void setNextAccount(String uid) {
        nextUid = uid;
    }

    /** Test hook: the order last handed to miUniPay. */
    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void onUserAgreed(Context context) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (!userAgreed) {
            post(() -> listener.finishLoginProcess(CODE_LOGIN_FAIL, null));
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("mi_stub_account", Context.MODE_PRIVATE);
        String uid = nextUid;
        nextUid = null;
        if (TextUtils.isEmpty(uid))
            uid = sp.getString("uid", null);
        if (TextUtils.isEmpty(uid))
            uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
        sp.edit().putString("uid", uid).apply();
        final MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString());
        post(() -> listener.finishLoginProcess(0, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        final int code = payResult;
        post(() -> listener.finishPayProcess(code));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = exitResult;
        post(() -> listener.onExit(code));
    }
}
