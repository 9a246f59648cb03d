/*
 * Default INotice that performs no real announcement work: it reports every method as supported,
 * answers initialisation with result code 10 and a show request with an immediate dismiss of code
 * 1, then logs a debug line under the tag LYSDK.
 */
package com.ly.sdk.impl;

import android.app.Activity;

import com.ly.sdk.INotice;
import com.ly.sdk.log.Log;
import com.ly.sdk.notice.IAnnouncementInitListener;
import com.ly.sdk.notice.IAnnouncementListener;
import com.ly.sdk.notice.NoticeDataParams;

public class SimpleDefaultNotice implements INotice {
    @Override
    public boolean isSupportMethod(String fun) {
        return true;
    }

    @Override
    public void initAnnouncement(Activity activity, IAnnouncementInitListener iAnnouncementInitListener) {
        // The listener is called before the log line, so a null listener throws and nothing is
        // logged.
        iAnnouncementInitListener.onInitResult(10,"");
        Log.d("LYSDK","调用[初始化patch]接口成功，还需要经过打包工具来打出最终的广告包");
    }

    @Override
    public void showAnnouncement(NoticeDataParams noticeDataParams, IAnnouncementListener iAnnouncementListener) {
        iAnnouncementListener.onAnnouncementDismiss(1,"");
        Log.d("LYSDK","调用[展示公告]接口成功，还需要经过打包工具来打出最终的广告包");
    }
}
