/*
 * Holds one package name as a public, reassignable static string.
 */
package com.bellevel.sdk;

public class Config {
	public static String packageName = "com.cmge.atm.mi";
}
