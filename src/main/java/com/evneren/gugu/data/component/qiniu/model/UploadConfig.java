/*
 * Holds the list of image filters an upload should run. fromGlobalSettings parses the server
 * config JSON into ConfigContent entries and turns each known type into a filter, keeping config
 * order. fromDefault leaves the list null, so callers see null for the default and a list,
 * possibly empty, when the config was read.
 */
package com.evneren.gugu.data.component.qiniu.model;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.config.ConfigContent;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadConfig {
    public static final boolean DEBUG = AppUtils.isDebug();
    public static final int DEFAULT_RETRY_COUNT = 1;
    @Deprecated public boolean enableFilterPolitician;
    @Deprecated public boolean enableFilterSexy;
    @Nullable
    public final List<ImageFilter> imageFilters;

    private UploadConfig(@Nullable List<ImageFilter> imageFilters) {
        this.imageFilters = imageFilters;
    }

    /**
     * A null list means no filters were configured at all, as distinct from an empty list.
     */
    public static UploadConfig fromDefault() {
        return new UploadConfig(null);
    }

    public static UploadConfig fromGlobalSettings() {
        String configServer = Config.contentServer();
        List<ConfigContent> contents = JsonUtils.fromJson(configServer, new TypeToken<List<ConfigContent>>(){});

        List<ImageFilter> imageFilters = new ArrayList<>();
        // When parsing yields null, the loop is skipped and an empty, non-null list is returned.
        if (contents != null) {
            for (ConfigContent content : contents) {
                // Type 1 builds DEFAULT_PRON_FILTER, 2 DEFAULT_POLITICIAN_FILTER and 3
                // DEFAULT_TERROR_FILTER; any other type adds nothing.
                if (content.type == 1) {
                    imageFilters.add(new ImageFilter.DEFAULT_PRON_FILTER(content.spec));
                } else if (content.type == 2) {
                    imageFilters.add(new ImageFilter.DEFAULT_POLITICIAN_FILTER(content.spec));
                } else if (content.type == 3) {
                    imageFilters.add(new ImageFilter.DEFAULT_TERROR_FILTER(content.spec));
                }
            }
        }
        return new UploadConfig(imageFilters);
    }

    /**
     * Returns the same filters as fromGlobalSettings, read afresh from the config on each call.
     */
    public static UploadConfig fromGlobalIMSettings() {
        return fromGlobalSettings();
    }
}
