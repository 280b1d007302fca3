package com.evneren.gugu.modules.comic_project;

public class VpSwipeRefreshLayout {
}
