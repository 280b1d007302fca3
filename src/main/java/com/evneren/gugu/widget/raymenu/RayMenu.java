package com.evneren.gugu.widget.raymenu;

import java.io.Serializable;
import java.util.List;

public class RayMenu implements Serializable {
    //@@RayMenu

    //@@end RayMenu
}
