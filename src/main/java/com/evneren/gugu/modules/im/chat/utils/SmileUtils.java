package com.evneren.gugu.modules.im.chat.utils;

public class SmileUtils {
}
