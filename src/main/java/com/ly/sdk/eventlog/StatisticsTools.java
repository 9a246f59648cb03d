/*
 * Puts one role property in a new map per call and sends it through LYSDKEventV2.doEvent with the
 * SDK context. The event is dropped whenever doEvent's disable, init or privacy checks fail.
 */
package com.ly.sdk.eventlog;

import com.ly.sdk.LYSDK;

import java.util.HashMap;

/**
 * Game role events, sent the same way as LYSDKEventV2's events.
 */
public class StatisticsTools {

	public static void onGameCreateRole(String roleName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("role_name", roleName);
		LYSDKEventV2.doEvent(LYSDK.getInstance().getContext(), "create_role", map);
	}

	public static void onGameUpgradeRole(int level) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("role_level", level);
		LYSDKEventV2.doEvent(LYSDK.getInstance().getContext(), "role_upgrade", map);
	}
}
