package com.evneren.gugu.testdropmy.base;

import java.io.Serializable;
import java.util.List;

public class RefreshDragTopLayout implements Serializable {
    //@@RefreshDragTopLayout
}
