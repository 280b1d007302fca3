package com.evneren.gugu.adapter;

import java.io.Serializable;
import java.util.List;

public class MessageAdapter implements Serializable {
    //@@MessageAdapter
}
