/*
 * Reads a server reply's errorCode and errorMessage; the getters give 0 and null until parseJson
 * runs.
 */
package com.bellevel.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenGameInfoResult {
	private int errorCode;
	private String errorMessage;

	/**
	 * Throws when errorCode is missing; a missing message becomes an empty string.
	 */
	public void parseJson(JSONObject json) throws JSONException {
		errorCode = json.getInt("errorCode");
		errorMessage = json.optString("errorMessage");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
