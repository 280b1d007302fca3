package com.evneren.gugu.module.cooperation.message;

public class CooperationMessageActivity {
}
