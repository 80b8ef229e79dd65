package com.galberex.classs;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * True for null and for a string of white space only.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * The number an object stands for, or 0 when it is null or not a whole number.
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
