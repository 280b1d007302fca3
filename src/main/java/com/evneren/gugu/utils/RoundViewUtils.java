package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class RoundViewUtils implements Serializable {
    //@@RoundViewUtils

    //@@end RoundViewUtils
}
