package com.evneren.gugu.modules.conference.imagepicker.loader;

public class GlideImageLoader {
}
