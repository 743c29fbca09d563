package com.bralavo;

public class StringUtils {

	/** True for null and for "". */
	public static boolean isEmpty(String st) {
		return st == null || st.length() == 0;
	}

	public static boolean isNotEmpty(String st) {
		return !isEmpty(st);
	}
}
