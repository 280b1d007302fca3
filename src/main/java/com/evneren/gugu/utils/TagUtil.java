/*
 * Maps a class key to its display tag name using two parallel string-array resources that are
 * loaded once and matched by index.
 */
package com.evneren.gugu.utils;

import com.evneren.gugu.R;

public class TagUtil {
	private static String[] mTagData;
	private static String[] mTagValue;

	public static String getTagName(String classKey) {
		if (mTagData == null) {
			mTagData = ContextUtils.getInstance().getResources().getStringArray(R.array.ca_tv_classname);
			mTagValue = ContextUtils.getInstance().getResources().getStringArray(R.array.ca_tv_classvalue);
		}

		int index = -1;
		for (int i = 0; i < mTagValue.length; i++) {
			String keyClass = mTagValue[i];
			if (keyClass.equals(classKey)) {
				index = i;
				break;
			}
		}

		// A match at index i returns the name at that same i, so both arrays must be ordered
		// alike. No match, including a null classKey, returns a fixed default label.
		return index == -1 ? "漫画" : mTagData[index];
	}
}
