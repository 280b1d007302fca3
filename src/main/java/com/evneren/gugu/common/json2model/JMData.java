package com.evneren.gugu.common.json2model;

import com.evneren.gugu.common.model.accounts;
import com.evneren.gugu.common.model.user;
import java.io.Serializable;
import java.util.List;

/**
 * The answer to a login: the user's profile and the third-party accounts bound to it.
 */
public class JMData implements Serializable {
    private static final long serialVersionUID = 1L;

    private user profile;
    private List<accounts> accounts;

    public user getProfile() {
        return profile;
    }

    public List<accounts> getAccounts() {
        return accounts;
    }

}
