package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

public class ClothingWealthEvent {
}
