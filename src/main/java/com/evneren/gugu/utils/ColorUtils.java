package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class ColorUtils implements Serializable {
    //@@ColorUtils

    //@@end ColorUtils
}
