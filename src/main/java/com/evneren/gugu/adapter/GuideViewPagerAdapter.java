package com.evneren.gugu.adapter;

import java.io.Serializable;
import java.util.List;

public class GuideViewPagerAdapter implements Serializable {
    //@@GuideViewPagerAdapter
}
