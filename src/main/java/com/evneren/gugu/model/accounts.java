package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class accounts implements Serializable {
    //@@accounts
    private String name;
    private String username;
    private String token;

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
    //@@end accounts
}
