/*
 * Callback that gets the announcement set-up result as a code and message.
 */
package com.ly.sdk.notice;

public interface IAnnouncementInitListener {

    void onInitResult(int code, String msg);
}
