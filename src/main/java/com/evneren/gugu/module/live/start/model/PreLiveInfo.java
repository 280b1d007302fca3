/*
 * Holds a pre-live setup's title, cover, character id and tags; the tag list starts empty, not
 * null.
 */
package com.evneren.gugu.module.live.start.model;

import java.util.ArrayList;
import java.util.List;

public class PreLiveInfo {
    public String title;
    public String cover;
    public String characterId;
    public List<String> tagList;

    public PreLiveInfo() {
        tagList = new ArrayList<>();
    }
}
