package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.NewComerInfo}.
 */
public class NewComerInfo extends com.evneren.gugu.model.NewComerInfo {
    private static final long serialVersionUID = 1L;
}
