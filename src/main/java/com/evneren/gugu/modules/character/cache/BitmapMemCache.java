package com.evneren.gugu.modules.character.cache;

public class BitmapMemCache {
}
