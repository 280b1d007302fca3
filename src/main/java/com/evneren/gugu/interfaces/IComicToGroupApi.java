package com.evneren.gugu.interfaces;

import java.io.Serializable;
import java.util.List;

public class IComicToGroupApi implements Serializable {
    //@@IComicToGroupApi
}
