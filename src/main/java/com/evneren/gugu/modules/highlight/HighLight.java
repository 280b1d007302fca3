package com.evneren.gugu.modules.highlight;

public class HighLight {
}
