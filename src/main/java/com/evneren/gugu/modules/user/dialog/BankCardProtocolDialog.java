package com.evneren.gugu.modules.user.dialog;

public class BankCardProtocolDialog extends android.support.v4.app.DialogFragment {
}
