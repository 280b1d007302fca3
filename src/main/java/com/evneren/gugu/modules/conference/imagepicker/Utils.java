package com.evneren.gugu.modules.conference.imagepicker;

public class Utils {
}
