package com.evneren.gugu.module.live.audience.view;

public class InkPageIndicator {
}
