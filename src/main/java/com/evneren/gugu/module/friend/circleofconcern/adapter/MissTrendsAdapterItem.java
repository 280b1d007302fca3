package com.evneren.gugu.module.friend.circleofconcern.adapter;

public class MissTrendsAdapterItem {
}
