package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * The reply to taking a medal's reward; its callers only wait for success.
 */
public class GainMedalReward implements Serializable {


}
