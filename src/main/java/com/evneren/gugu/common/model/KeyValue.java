package com.evneren.gugu.common.model;

/**
 * A key and its value.
 */
public class KeyValue<K, V> {
    public K key;
    public V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
