package com.evneren.gugu.adapter;

import java.io.Serializable;
import java.util.List;

public class ComicStripListViewAdapter implements Serializable {
    //@@ComicStripListViewAdapter

    //@@end ComicStripListViewAdapter
}
