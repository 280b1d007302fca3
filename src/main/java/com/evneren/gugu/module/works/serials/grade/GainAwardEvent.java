/*
 * A single-value enum, posted as a marker with no payload.
 */
package com.evneren.gugu.module.works.serials.grade;

/**
 * 告诉系列等级界面，领奖成功
 */
public enum GainAwardEvent {

    GAIN_WORKS_TASK_AWARD
}
