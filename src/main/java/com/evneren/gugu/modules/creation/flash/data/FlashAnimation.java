package com.evneren.gugu.modules.creation.flash.data;

public class FlashAnimation {
}
