package com.evneren.gugu.modules.new_user.item;

public class NewUserEditorHeaderItem extends android.widget.FrameLayout {
}
