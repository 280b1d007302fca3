package com.evneren.gugu.common.utils;

import android.text.TextUtils;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.TagUtil}, plus the filter that keeps only
 * the known tag keys of a comma-separated tag string.
 */
public class TagUtil extends com.evneren.gugu.utils.TagUtil {

    /**
     * Drops the keys that are not in the tag list (ca_tv_classvalue); the rest keep their order
     * and stay comma-separated.
     */
    public static String filterTags(String tags) {
        List<String> values = Arrays.asList(ContextUtil.getApplication().getResources().getStringArray(R.array.ca_tv_classvalue));
        List<String> kept = new ArrayList<>();
        for (String tag : tags.split(",")) {
            if (values.contains(tag)) {
                kept.add(tag);
            }
        }
        return TextUtils.join(",", kept);
    }
}
