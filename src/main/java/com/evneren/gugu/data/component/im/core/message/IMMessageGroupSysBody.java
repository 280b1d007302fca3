package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageGroupSysBody {
    int getGroupSysType();
    int getSysType();
    void setGroupSysType(int value);
}
