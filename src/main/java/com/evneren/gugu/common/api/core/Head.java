/*
 * Stores request headers as a map from name to a list of values, so one header name can carry
 * several values. addHead appends without duplicates, while replaceOrAddHead leaves exactly one
 * value.
 */
package com.evneren.gugu.common.api.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 头管理类
 * 不保证线程安全，自行做同步操作
 */
public class Head {
    public final static String HEAD_MAUTHORIZATION = "MAuthorization";
    public final static String HEAD_CHANNEL = "channel";
    public final static String HEAD_SUB_VERSION_CODE = "subcode";
    public final static String HEAD_VERSION_COCE = "versioncode";
    HashMap<String, List<String>> head = new HashMap<>();

    /**
     * 添加一个头，多个相同的key不覆盖，直接追加
     */
    public void addHead(String key, String value) {
        List<String> v = null;
        if (head.containsKey(key)) {
            v = head.get(key);
        }
        if (v == null) {
            v = new ArrayList<>();
            head.put(key, v);
        }
        // Adding the same key and value twice leaves a single entry; for example, two
        // addHead("channel", x) calls keep [x].
        if (!v.contains(value)) {
            v.add(value);
        }
    }

    /**
     * 替换或添加一个指定的头信息
     */
    public void replaceOrAddHead(String key, String value) {
        List<String> v = new ArrayList<>();
        v.add(value);
        head.put(key, v);
    }

    /**
     * 获得所有的头。因为支持一个key对应多个值。所以使用List
     */
    public List<String> getHeads(String key) {
        // Returns the stored list itself, or null for a name that was never added.
        return head.get(key);
    }

    /**
     * 获得所有key
     */
    public Set<String> getAllHeadKey() {
        return head.keySet();
    }

}
