package com.evneren.gugu.common.model;

/**
 * The achievements block of the sync reply; it carries the same sign-in achievements as
 * {@link achievements}.
 */
public class Achievements extends achievements {
    private static final long serialVersionUID = 1L;
}
