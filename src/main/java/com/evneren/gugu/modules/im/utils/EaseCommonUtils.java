package com.evneren.gugu.modules.im.utils;

public class EaseCommonUtils {
}
