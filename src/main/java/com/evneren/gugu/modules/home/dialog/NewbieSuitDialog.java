package com.evneren.gugu.modules.home.dialog;

public class NewbieSuitDialog extends android.app.Dialog {
}
