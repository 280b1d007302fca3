package com.evneren.gugu.module.store.clothing.widget;

public class FullyLinearLayoutManager {
}
