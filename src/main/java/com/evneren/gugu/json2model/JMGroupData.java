package com.evneren.gugu.json2model;

import java.io.Serializable;
import java.util.List;

public class JMGroupData implements Serializable {
    //@@JMGroupData
}
