package com.evneren.gugu.modules.home.dialog;

public class NewbieTaskFinishDialog extends android.app.Dialog {
}
