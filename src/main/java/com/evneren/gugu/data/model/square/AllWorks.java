package com.evneren.gugu.data.model.square;

/**
 * The reward works reply as the square repository reads it; the same data as
 * {@link com.evneren.gugu.common.model.reward.AllWorks}.
 */
public class AllWorks extends com.evneren.gugu.common.model.reward.AllWorks {
}
