package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageSysBody extends IMMessageBody {
    /**
     * Which kind of system message this is; each sys body class has its own code.
     */
    int getSysType();
}
