package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.ComicInfo}.
 */
public class ComicInfo extends com.evneren.gugu.model.ComicInfo {
    private static final long serialVersionUID = 1L;
}
