package com.evneren.gugu.modules.pencel;

public class MaterialTag {
}
