package com.evneren.gugu.modules.spdiy.dialog;

public class LoginToSaveCharacterDialog extends android.app.Dialog {
}
