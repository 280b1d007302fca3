package com.evneren.gugu.modules.home.dialog;

public class PromotionAlertDialog extends android.app.Dialog {
}
