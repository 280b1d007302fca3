package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageGroupSysBody extends IMMessageSysBody {
    /**
     * 1 create, 2 disband, 3 add member, 4 quit, 5 rename.
     */
    int getGroupSysType();

    void setGroupSysType(int groupSysType);
}
