package com.evneren.gugu.modules.conference.imagepicker.activity;

public class ImageGridActivity {
}
