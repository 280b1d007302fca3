package com.evneren.gugu.data.component.im.core.message;

public class IMMessageTxtBody {
}
