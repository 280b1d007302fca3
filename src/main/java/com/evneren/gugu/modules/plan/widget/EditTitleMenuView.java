package com.evneren.gugu.modules.plan.widget;

public class EditTitleMenuView {
}
