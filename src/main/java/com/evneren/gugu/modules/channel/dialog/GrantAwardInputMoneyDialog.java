package com.evneren.gugu.modules.channel.dialog;

public class GrantAwardInputMoneyDialog {
}
