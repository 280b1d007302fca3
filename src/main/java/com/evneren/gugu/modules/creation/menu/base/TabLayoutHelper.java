package com.evneren.gugu.modules.creation.menu.base;

public class TabLayoutHelper {
}
