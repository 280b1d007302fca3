package com.evneren.gugu.testdropmy.base;

import java.io.Serializable;
import java.util.List;

public class RefreshScrollView implements Serializable {
    //@@RefreshScrollView
}
