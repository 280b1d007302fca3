/*
 * Carries one event: an integer type from the TYPE_ constants, an optional message and an optional
 * payload of any type. The payload is stored as Object and cast by getData to whatever type the
 * caller assigns it to, so a wrong target type fails with ClassCastException at the caller's
 * assignment rather than inside getData.
 */
package com.evneren.gugu.modules.im.event;

public class EaseEvent {
    private Object data;
    public int type;
    public String message;

    public static final int TYPE_LOGOUT_SUCCESS = 1;//退出成功
    public static final int TYPE_LOGOUT_FAIL = 2;//退出失败
    public static final int TYPE_LOGIN_SUCCESS = 3;//登录成功
    public static final int TYPE_LOGIN_FAIL = 4;//登录失败
    public static final int TYPE_UPDATE_NICKNAME_FAIL = 5;

    public static final int TYPE_GET_CLUB_MEMBER_SUCCESS = 6;//更新成员列表成功
    public static final int TYPE_GET_CLUB_MEMBER_FAIL = 7;//更新成员列表失败
    public static final int TYPE_REMOVE_FROM_GROUP = 8;//被踢出抢单圈
    public static final int TYPE_GROUP_DESTROY = 9;//抢单圈解散

    public static final int TYPE_UPDATE_ALL_GROUP_FROM_SERVER_SUCCESS = 10;//拉取服务器群成功
    public static final int TYPE_UPDATE_ALL_GROUP_FROM_SERVER_FAIL = 11;//拉取服务器群失败

    public static final int TYPE_UPDATE_GROUP_FROM_SERVER_SUCCESS = 12;//拉取服务器群成功
    public static final int TYPE_UPDATE_GROUP_FROM_SERVER_FAIL = 13;//拉取服务器群失败

    public static final int TYPE_RECEIVE_MSG = 14;//收到消息

    public static final int TYPE_READ_MSG = 15;//标记消息已读

    public static final int TYPE_UPDATE_SINGLE_USER_FROM_SERVER_SUCCESS = 16;
    public static final int TYPE_UPDATE_SINGLE_USER_FROM_SERVER_FAIL = 17;

    public static final int TYPE_FINISH_CHAT = 18;


    public EaseEvent(int type) {
        this.type = type;
    }

    public EaseEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public <T> EaseEvent(int type, String message, T data) {
        this.type = type;
        this.message = message;
        this.data = data;
    }

    public <T> T getData() {
        return (T) data;
    }

    /**
     * Returns this so a payload can be attached right after construction, e.g. new
     * EaseEvent(TYPE_RECEIVE_MSG).setData(msg).
     */
    public EaseEvent setData(Object data) {
        this.data = data;
        return this;
    }
}
