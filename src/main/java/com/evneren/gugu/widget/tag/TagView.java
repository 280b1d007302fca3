package com.evneren.gugu.widget.tag;

import java.io.Serializable;
import java.util.List;

public class TagView implements Serializable {
    //@@TagView
}
