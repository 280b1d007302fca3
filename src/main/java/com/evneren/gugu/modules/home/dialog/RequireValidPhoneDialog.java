package com.evneren.gugu.modules.home.dialog;

public class RequireValidPhoneDialog extends android.app.Dialog {
}
