package com.evneren.gugu.modules.drama.widget;

public class NestedEditText {
}
