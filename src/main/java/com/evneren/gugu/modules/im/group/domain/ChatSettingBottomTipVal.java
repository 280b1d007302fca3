package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;

/**
 * The tip row at the bottom of the member list; it carries no data.
 */
public class ChatSettingBottomTipVal implements Serializable {
}
