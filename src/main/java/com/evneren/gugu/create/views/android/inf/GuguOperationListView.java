package com.evneren.gugu.create.views.android.inf;

import java.io.Serializable;
import java.util.List;

public class GuguOperationListView implements Serializable {
    //@@GuguOperationListView
}
