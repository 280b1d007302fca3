package com.evneren.gugu.create.views.android.adapter;

import java.io.Serializable;
import java.util.List;

public class BucketListAdapter implements Serializable {
    //@@BucketListAdapter

    //@@end BucketListAdapter
}
