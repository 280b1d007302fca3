package com.evneren.gugu.modules.highlight.position;

public class OnLeftPosCallback {
}
