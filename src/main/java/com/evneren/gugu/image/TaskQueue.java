package com.evneren.gugu.image;

import java.io.Serializable;
import java.util.List;

public class TaskQueue implements Serializable {
    //@@TaskQueue

    //@@end TaskQueue
}
