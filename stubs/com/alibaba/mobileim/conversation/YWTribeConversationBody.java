// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface YWTribeConversationBody {
    YWTribe getTribe();
}
