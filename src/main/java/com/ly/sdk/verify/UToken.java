package com.ly.sdk.verify;

/**
 * The login the LY server confirmed: its user, the channel's user and the session token.
 */
public class UToken {

    private final int userID;
    private final String sdkUserID;
    private final String token;
    private final LRealNameInfo realNameInfo;

    public UToken(int userID, String sdkUserID, String token, LRealNameInfo realNameInfo) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.token = token;
        this.realNameInfo = realNameInfo;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public LRealNameInfo getRealNameInfo() {
        return realNameInfo;
    }
}
