package com.evneren.gugu.modules.match.adapter;

public class CommonAdapter {
}
