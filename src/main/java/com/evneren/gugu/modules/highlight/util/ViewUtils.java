package com.evneren.gugu.modules.highlight.util;

public class ViewUtils {
}
