/*
 * Returns the given string, or the empty string when it is null.
 */
package com.alvario.jahaslib;

public class Lib {
	public static String null2str(String str) {
		if (str == null) return "";
		
		return str;
	}
}
