/*
 * Keeps one notice plugin, obtained lazily from PluginFactory or falling back to
 * SimpleDefaultNotice, and forwards announcement setup and display to it. init() must run before
 * the other calls. Until then, init(Activity, listener) quietly does nothing. jumpWebViewPage
 * takes a URL out of the announcement data, choosing the key by announcement type, and opens it in
 * the platform web view.
 */
package com.ly.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.ly.sdk.INotice;
import com.ly.sdk.LYSDK;
import com.ly.sdk.base.PluginFactory;
import com.ly.sdk.impl.SimpleDefaultNotice;
import com.ly.sdk.log.Log;
import com.ly.sdk.notice.AnnouncementType;
import com.ly.sdk.notice.IAnnouncementInitListener;
import com.ly.sdk.notice.IAnnouncementListener;
import com.ly.sdk.notice.NoticeDataParams;
import com.ly.sdk.platform.ICloseCallback;
import com.ly.sdk.platform.LYPlatform;

import java.util.HashMap;

/**
 * 渠道公告管理
 */
public class LYNotice {
	
	/**
	 * Set only by init() and null until then, so the calls below depend on init() having run.
	 */
	private INotice noticePlugin;

	/** 游戏公告接口 */
	private static LYNotice instance = null;
	
	private LYNotice() {
	}

	public static LYNotice getInstance() {
		if (instance == null) {
			instance = new LYNotice();
		}
		return instance;
	}
	
	public void init() {
		// When the factory returns no plugin for INotice.PLUGIN_TYPE, the simple default takes its
		// place, so the field is never null after init().
		noticePlugin = (INotice) PluginFactory.getInstance().initPlugin(INotice.PLUGIN_TYPE);
		if (noticePlugin == null) {
			noticePlugin = new SimpleDefaultNotice();
		}
		Log.i("cmge", "init accouncement " + noticePlugin.getClass());
	}
	
	/**
	 * Returns without touching the listener when init() has not run yet.
	 */
	public void init(Activity activity, IAnnouncementInitListener listener) {
		if (null == noticePlugin) {
			return;
		}
		noticePlugin.initAnnouncement(activity, listener);
	}
	
	/**
	 * Has no null guard, so init() must have been called first.
	 */
	public void showAnnouncement(NoticeDataParams data, IAnnouncementListener listener) {
		noticePlugin.showAnnouncement(data, listener);
	}
	
	public void jumpWebViewPage(AnnouncementType type, HashMap<String, Object> data) {
		if (null == data) {
			return;
		}
		String url = null;
		Log.i("LYSDK", "type = " + type);
		Log.i("LYSDK", "type = " + (AnnouncementType.NOTICE == type));
		Log.i("LYSDK", "type = " + (AnnouncementType.FACE_PHOTO == type));
		Log.i("LYSDK", "data = " + data);
		// The key depends on the type: NOTICE reads "url" and FACE_PHOTO reads "jumpLink". For any
		// other type, url stays null and no page opens.
		if (AnnouncementType.NOTICE == type) {
			url = (String) data.get("url");
		} else if (AnnouncementType.FACE_PHOTO == type) {
			url = (String) data.get("jumpLink");
		}
		// A missing or empty value is skipped, so only a non-empty URL reaches the web view.
		if (!TextUtils.isEmpty(url)) {
			// Both close callbacks are empty, so the result of the web view is ignored.
			LYPlatform.getInstance().showWebViewWithUrl(LYSDK.getInstance().getContext(), url, new ICloseCallback() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onFailed() {
					
				}
			});		
		}
	}

}
