package com.evneren.gugu.modules.another.widget;

public class AnotherHeaderView extends AbsAnotherHeaderView {
}
