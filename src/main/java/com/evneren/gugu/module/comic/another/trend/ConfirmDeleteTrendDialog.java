package com.evneren.gugu.module.comic.another.trend;

public class ConfirmDeleteTrendDialog {
}
