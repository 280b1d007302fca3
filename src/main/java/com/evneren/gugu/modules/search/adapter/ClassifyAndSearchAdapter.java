package com.evneren.gugu.modules.search.adapter;

public class ClassifyAndSearchAdapter extends com.evneren.gugu.adapter.ClassifyAndSearchAdapter {
}
