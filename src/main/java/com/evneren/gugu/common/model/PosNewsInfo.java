package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.PosNewsInfo}.
 */
public class PosNewsInfo extends com.evneren.gugu.model.PosNewsInfo {
    private static final long serialVersionUID = 1L;
}
