package com.evneren.gugu.module.cooperation.list;

public class CustomLinearLayoutManager {
}
