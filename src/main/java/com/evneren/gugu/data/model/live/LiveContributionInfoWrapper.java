package com.evneren.gugu.data.model.live;

public class LiveContributionInfoWrapper {
}
