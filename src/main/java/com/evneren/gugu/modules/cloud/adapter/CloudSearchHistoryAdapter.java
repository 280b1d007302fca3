package com.evneren.gugu.modules.cloud.adapter;

public class CloudSearchHistoryAdapter {
}
