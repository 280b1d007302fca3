package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class ChoicenessData implements Serializable {
    //@@ChoicenessData
}
