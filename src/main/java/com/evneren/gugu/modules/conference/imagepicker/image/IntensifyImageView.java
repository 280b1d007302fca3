package com.evneren.gugu.modules.conference.imagepicker.image;

public class IntensifyImageView {
}
