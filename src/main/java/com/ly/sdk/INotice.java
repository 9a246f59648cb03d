/*
 * Declares the two calls of an announcement plugin: preparing it with an Activity and an init
 * listener, and showing notice data through a display listener.
 */
package com.ly.sdk;

import android.app.Activity;

import com.ly.sdk.notice.IAnnouncementInitListener;
import com.ly.sdk.notice.IAnnouncementListener;
import com.ly.sdk.notice.NoticeDataParams;

/**
 * Announcement plugin contract (plugin type 12).
 */
public interface INotice extends IPlugin {

    int PLUGIN_TYPE = 12;

    void initAnnouncement(Activity activity, IAnnouncementInitListener listener);

    void showAnnouncement(NoticeDataParams data, IAnnouncementListener listener);
}
