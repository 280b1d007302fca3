package com.evneren.gugu.widget.supergrid;

import java.io.Serializable;
import java.util.List;

public class BaseSuperGridAdapter implements Serializable {
    //@@BaseSuperGridAdapter
}
