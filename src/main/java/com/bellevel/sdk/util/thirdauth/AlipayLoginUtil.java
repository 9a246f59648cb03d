/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.bellevel.sdk.util.thirdauth;

public class AlipayLoginUtil {
}
