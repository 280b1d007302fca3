package com.evneren.gugu.modules.create.views.android.model.sp;

public class SpHairModel {
}
