/*
 * Serializable holder for a user's coin and gem counts.
 */
package com.evneren.gugu.modules.weibo.val;

import java.io.Serializable;

public class MyWealth implements Serializable {
    public int coins;
    public int gems;
}
