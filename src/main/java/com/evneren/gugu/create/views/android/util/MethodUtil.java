package com.evneren.gugu.create.views.android.util;

import java.io.Serializable;
import java.util.List;

public class MethodUtil implements Serializable {
    //@@MethodUtil

    //@@end MethodUtil
}
