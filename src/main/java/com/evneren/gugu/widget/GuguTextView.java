package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class GuguTextView implements Serializable {
    //@@GuguTextView
}
