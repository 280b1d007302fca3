/*
 * Wraps one list of Trumpet items under trunmpet_list, with a getter and a setter; the list is
 * null until it is set.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class TrumpetList implements Serializable {

    private List<Trumpet> trunmpet_list;

    public List<Trumpet> getTrunmpet_list() {
        return trunmpet_list;
    }

    public void setTrunmpet_list(List<Trumpet> trunmpet_list) {
        this.trunmpet_list = trunmpet_list;
    }
}
