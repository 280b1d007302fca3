/*
 * Carries an integer type code plus up to two untyped payloads, data and extData, for posting
 * between components. The constants name two of the type codes.
 */
package com.evneren.gugu.modules.create.events;

public class EditorEvent {

    /**
     * 3D商店购买成功
     */
    public static final int CLOTHING_STORE_BUY_SUC = 20;
    /**
     * 创建3D商店
     */
    public static final int CREATE_CLOUD_SHOP = 19;

    public EditorEvent(int type) {
        this.type = type;
    }

    public EditorEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public <T1, T2> EditorEvent(int type, T1 data1, T2 data2) {
        this.type = type;
        this.data = data1;
        this.extData = data2;
    }

    public int type;
    public Object data;
    public Object extData;
}
