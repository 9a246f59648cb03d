/*
 * Sends one role-data report to the LY server per call. submitUserInfo gathers the current login,
 * the SDK params and the UserExtraData into form fields, signs them, and posts them from an
 * AsyncTask's background thread. The reply is only logged; nothing is returned to the caller or
 * retried.
 */
package com.ly.sdk.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.bellevel.sdk.util.Request;
import com.ly.sdk.LYSDK;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.log.Log;
import com.ly.sdk.utils.EncryptUtils;
import com.ly.sdk.utils.GUtils;
import com.ly.sdk.verify.LYProxy;
import com.ly.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's role data to the LY server.
 */
public class UDAgent {

    private static UDAgent instance;

    private UDAgent() {
    }

    public static UDAgent getInstance() {
        if (instance == null) {
            instance = new UDAgent();
        }
        return instance;
    }

    public void submitUserInfo(final Context context, final UserExtraData data) {
        // A new task is made on each call; with AsyncTask's default execute, tasks run one after
        // another on a shared background thread.
        new SubmitTask(new ISubmitListener() {
            @Override
            public void run() {
                LYSDK sdk = LYSDK.getInstance();
                UToken token = sdk.getUToken();
                // Before login, or after logout clears the token, the report goes out as user "0".
                String userID = token == null ? "0" : token.getUserID() + "";
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", userID);
                params.put("appID", sdk.getAppID() + "");
                params.put("channelID", sdk.getCurrChannel() + "");
                params.put("dataType", data.getDataType() + "");
                params.put("roleID", data.getRoleID());
                params.put("roleName", data.getRoleName());
                params.put("roleLevel", data.getRoleLevel());
                params.put("serverID", data.getServerID() + "");
                params.put("serverName", data.getServerName());
                params.put("moneyNum", data.getMoneyNum() + "");
                params.put("roleCreateTime", data.getRoleCreateTime() + "");
                params.put("roleLevelUpTime", data.getRoleLevelUpTime() + "");
                params.put("deviceID", GUtils.getDeviceID(context));
                // Fields are joined without separators and the app key is appended before hashing:
                // user 12, type 3, role r1 and server 5 hash
                // "userID=12dataType=3roleID=r1serverID=5" followed by the key. The other fields
                // are not signed.
                params.put("sign", EncryptUtils.md5("userID=" + userID + "dataType=" + data.getDataType() + "roleID="
                        + data.getRoleID() + "serverID=" + data.getServerID() + sdk.getAppKey()));
                // A blocking call, made inside doInBackground so it stays off the UI thread.
                String result = Request.httpPost(LYProxy.getLYServerUrl() + "/user/submitUserInfo", params);
                Log.d("LYSDK", "submitUserInfo result:" + result);
            }
        }).execute();
    }

    public interface ISubmitListener {
        void run();
    }

    /**
     * Runs the listener off the UI thread.
     */
    public static class SubmitTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the work; SubmitTask adds no result or progress handling.
         */
        private final ISubmitListener listener;

        public SubmitTask(ISubmitListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            listener.run();
            return null;
        }
    }
}
