package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.CloudComicsInfo}.
 */
public class CloudComicsInfo extends com.evneren.gugu.model.CloudComicsInfo {
    private static final long serialVersionUID = 1L;
}
