package com.evneren.gugu.modules.create.views.android.domain;

public class FoldMenuItem<T> {
}
