package com.evneren.gugu.adapter.home;

import java.io.Serializable;
import java.util.List;

public class HomeGridTextViewAdapter implements Serializable {
    //@@HomeGridTextViewAdapter
}
