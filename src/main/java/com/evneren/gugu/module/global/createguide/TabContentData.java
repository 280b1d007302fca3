package com.evneren.gugu.module.global.createguide;

public class TabContentData {
}
