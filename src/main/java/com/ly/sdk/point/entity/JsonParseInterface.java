/*
 * Contract for entities that convert themselves to and from a JSONObject.
 */
package com.ly.sdk.point.entity;

import org.json.JSONObject;

public interface JsonParseInterface {

    JSONObject buildJson();

    void parseJson(JSONObject json);

    String getShortName();

    String getDataType();
}
