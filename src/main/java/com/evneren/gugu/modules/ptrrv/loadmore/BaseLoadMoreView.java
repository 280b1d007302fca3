package com.evneren.gugu.modules.ptrrv.loadmore;

import java.io.Serializable;
import java.util.List;

public class BaseLoadMoreView implements Serializable {
    //@@BaseLoadMoreView
}
