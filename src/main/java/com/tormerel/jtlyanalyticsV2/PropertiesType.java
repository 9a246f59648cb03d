/*
 * Names the three user-property operations passed to ThinkingAnalytics.doPropertiesEvent. Each
 * constant's name is sent as the event's #type.
 */
package com.tormerel.jtlyanalyticsV2;

public enum PropertiesType {
    user_add, user_set, user_setOnce
}
