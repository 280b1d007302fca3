package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class RankInfo implements Serializable {
    //@@RankInfo
}
