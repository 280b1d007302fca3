package com.evneren.gugu.modules.create.utils;

public class GuguSharedPreferences {
}
