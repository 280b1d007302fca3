package com.evneren.gugu.modules.im.model;

public class EaseNotifier {
}
