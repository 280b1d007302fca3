package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.SlideInfo}.
 */
public class SlideInfo extends com.evneren.gugu.model.SlideInfo {
    private static final long serialVersionUID = 1L;
}
