/*
 * Callback told, with a code and message, when an announcement closes.
 */
package com.ly.sdk.notice;

public interface IAnnouncementListener {

    void onAnnouncementDismiss(int code, String msg);
}
