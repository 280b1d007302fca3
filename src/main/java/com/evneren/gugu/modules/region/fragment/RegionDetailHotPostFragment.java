package com.evneren.gugu.modules.region.fragment;

public class RegionDetailHotPostFragment {
}
