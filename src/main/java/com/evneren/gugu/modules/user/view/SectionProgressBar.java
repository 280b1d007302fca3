package com.evneren.gugu.modules.user.view;

public class SectionProgressBar extends android.view.View {
}
