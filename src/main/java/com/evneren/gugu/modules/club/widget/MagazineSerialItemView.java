package com.evneren.gugu.modules.club.widget;

public class MagazineSerialItemView {
}
