package com.evneren.gugu.modules.crop;

public class UCrop {
}
