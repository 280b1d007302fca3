package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;

public class ChatSettingBottomTipVal implements Serializable {

}
