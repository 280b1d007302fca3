/*
 * Gson holder for a JSON object whose my_list array is decoded into NewUserClickVal entries.
 */
package com.evneren.gugu.modules.new_user.val;

import java.util.List;

public class NewUserGetMyList {
    public List<NewUserClickVal> my_list;
}
