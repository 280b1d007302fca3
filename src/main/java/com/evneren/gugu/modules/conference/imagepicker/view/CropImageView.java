package com.evneren.gugu.modules.conference.imagepicker.view;

public class CropImageView {
}
