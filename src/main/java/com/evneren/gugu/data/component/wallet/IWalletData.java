/*
 * Storage contract for per-user wallet values: int balances and one boolean flag, each addressed
 * by a user id and one of these keys.
 */
package com.evneren.gugu.data.component.wallet;

interface IWalletData {
    String K_COIN = "key_coin";// 果币
    String K_GEM = "key_gem";// 钻石
    String K_GOLD_GEM = "key_gold_gem";// 金钻
    String K_TICKET = "key_ticket";
    String K_ALLOW_PAY_GEM_WITH_GOLD_GEM = "key_is_allow_pay_gem_with_gold_gem";

    boolean save(String userId, String key, int value);

    boolean save(String userId, String key, boolean value);

    int readInt(String userId, String key);

    boolean readBoolean(String userId, String key);
}
