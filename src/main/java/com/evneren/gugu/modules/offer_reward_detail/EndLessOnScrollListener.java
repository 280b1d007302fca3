package com.evneren.gugu.modules.offer_reward_detail;

public class EndLessOnScrollListener {
}
