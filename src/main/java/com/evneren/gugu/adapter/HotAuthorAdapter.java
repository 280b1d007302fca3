package com.evneren.gugu.adapter;

import java.io.Serializable;
import java.util.List;

public class HotAuthorAdapter implements Serializable {
    //@@HotAuthorAdapter

    //@@end HotAuthorAdapter
}
