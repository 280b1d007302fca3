package com.evneren.gugu.adapter.home;

import java.io.Serializable;
import java.util.List;

public class FragmentAdapter implements Serializable {
    //@@FragmentAdapter
}
