/*
 * The two announcement kinds a NoticeDataParams can carry as its type.
 */
package com.ly.sdk.notice;

public enum AnnouncementType {
    NOTICE, FACE_PHOTO
}
