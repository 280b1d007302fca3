package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.gugu.model.RankInfo}.
 */
public class RankInfo extends com.evneren.gugu.model.RankInfo {
    private static final long serialVersionUID = 1L;
}
