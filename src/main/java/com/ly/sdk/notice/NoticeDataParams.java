package com.ly.sdk.notice;

import java.util.HashMap;

/**
 * What the game hands to showAnnouncement: the announcement's type and its data (url, jumpLink, ...).
 */
public class NoticeDataParams {

    private AnnouncementType type;
    private HashMap<String, Object> data;

    public AnnouncementType getType() {
        return type;
    }

    public void setType(AnnouncementType type) {
        this.type = type;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
