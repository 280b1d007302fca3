package com.evneren.gugu.module.friend.circleofconcern.adapter;

public interface OnActionListener {
}
