/*
 * Small view helpers: one styles a button from a background resource and a color, and one filters
 * text by one of three strip modes.
 */
package com.evneren.gugu.utils;

import android.widget.Button;

import org.apache.commons.lang3.StringUtils;

public class UIUtil {

	public static int STRIP_TYPE_SPACES = 0;
	public static int STRIP_TYPE_LETTERS = 1;
	public static int STRIP_TYPE_ACJKNUMERIC = 2;

	public static void styleButton(Button button, Integer background, Integer textColor) {
		button.setBackgroundResource(background);
		button.setTextColor(textColor);
	}
	
	/**
	 * type matches the STRIP_TYPE constants, and an unknown type returns text unchanged. Types 1
	 * and 2 call replaceAll, so text must be non-null.
	 */
	public static String filterText(String text, int type) {
		String ret = text;
		switch (type) {
			case 0:
				ret = StringUtils.trim(text);
				break;
			case 1:
				// Removes every digit and keeps letters, so a1b22 gives ab.
				ret = text.replaceAll("[0-9]*", "");
				break;
			case 2:
				// Deletes each run of characters outside the class, so "ab c!" gives "abc".
				// Parentheses inside brackets are literal, so ( and ) are kept.
				ret = text.replaceAll("[^a-zA-Z0-9" +
						// CJK
						"(\\u4e00-\\u9fff)(\\u4E00-\\u9FFF)" +
						// 日本語
						"(\\u3040-\\u309F\\u30fc)(\\u30A0-\\u30FF)" +
						// 韓国語
						"(\\uac00-\\ud7af)(\\u1100-\\u11FF)(\\u3130-\\u318f)]+",
						"");
				break;
			default:
				break;
		}
		return ret;
	}
	
}
