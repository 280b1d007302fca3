package com.evneren.gugu.modules.prestige.api.vo;

/**
 * One entry of the prestige log; the same record as the assessment prestige list reads.
 */
public class PrestigeRecord extends com.evneren.gugu.data.model.assessment.PrestigeRecord {
}
