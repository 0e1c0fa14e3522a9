/*
 * Linear search that reports whether a character occurs in an array; an empty array gives false.
 */
package com.dravanix.client.android.deliveries.utils;

public class CharUtils {

	private CharUtils() {
	}
	
	public static boolean arrayContains(char[] valueArray, char value) {
		for (char charInArray : valueArray) {
			if (charInArray == value) {
				return true;
			}
		}
		
		return false;
	}
}
