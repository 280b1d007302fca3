package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class PullToRefreshUtil implements Serializable {
    //@@PullToRefreshUtil
}
