package com.evneren.gugu.modules.invite_activity.value;

/**
 * Plain data for the invite progress bar: current and maximum points plus parallel per-grade
 * thresholds and gem rewards.
 */
public class InviteProgressBarVal {
    public int pointVal;
    public int maxVal;
    public int[] arrPoint;
    public int[] arrGems;
}
