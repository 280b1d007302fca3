package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class DisplayUtil implements Serializable {
    //@@DisplayUtil

    //@@end DisplayUtil
}
