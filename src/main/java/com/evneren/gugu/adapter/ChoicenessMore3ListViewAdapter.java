package com.evneren.gugu.adapter;

import java.io.Serializable;
import java.util.List;

public class ChoicenessMore3ListViewAdapter implements Serializable {
    //@@ChoicenessMore3ListViewAdapter

    //@@end ChoicenessMore3ListViewAdapter
}
