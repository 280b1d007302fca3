package com.evneren.gugu.modules.create.views.android.model;

public class CategoryColumnModel {
}
