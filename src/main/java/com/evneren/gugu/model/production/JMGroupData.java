package com.evneren.gugu.model.production;

import java.io.Serializable;
import java.util.List;

public class JMGroupData implements Serializable {
    //@@JMGroupData
}
