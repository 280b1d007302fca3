package com.evneren.gugu.modules.tribe;

public class IMMListenerLinearLayout {
}
